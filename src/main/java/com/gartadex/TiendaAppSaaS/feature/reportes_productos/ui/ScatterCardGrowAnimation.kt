package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Crecimiento de las burbujas en entrada: anima [crecer] hasta 1 en 600 ms.
 */
private class ScatterCardGrowAnimation(private val crecer: Animatable<Float, AnimationVector1D>) {
    suspend fun animate() {
        // Only the target is set. The animation starts from crecer's current value, and a repeat
        // call after it reaches 1 shows no change.
        crecer.animateTo(1f, tween(durationMillis = 600, easing = FastOutSlowInEasing))
    }
}
