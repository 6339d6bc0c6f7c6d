package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Animación de entrada del check: el círculo crece con un rebote suave. */
internal suspend fun animarEscalaCirculo(escalaCirculo: Animatable<Float, AnimationVector1D>) {
    // Damping 0.5 overshoots past 1 before settling, which gives the bounce. This suspends until
    // the spring rests.
    escalaCirculo.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f))
}
