package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/**
 * Animación de entrada del contenido: tras una pequeña pausa, lleva [aparecer] hasta 1.
 */
internal suspend fun animarAparecer(aparecer: Animatable<Float, AnimationVector1D>) {
    // Full value comes 120 + 300 = 420 ms after the call. Cancelling during the pause leaves
    // aparecer untouched.
    delay(120)
    aparecer.animateTo(1f, tween(durationMillis = 300, easing = FastOutSlowInEasing))
}
