package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** Animación de entrada del check: el trazo se dibuja tras un breve instante. */
internal suspend fun animarTrazoCheck(trazoCheck: Animatable<Float, AnimationVector1D>) {
    // The whole run takes 180 + 260 = 440 ms. Cancelling during this wait skips the stroke
    // entirely.
    delay(180)
    trazoCheck.animateTo(1f, tween(durationMillis = 260, easing = FastOutSlowInEasing))
}
