/*
 * Builds a moving highlight gradient for skeleton loading placeholders, and three composables that
 * paint a clipped box with it: a text line, a circle and a wide block. Each placeholder calls
 * shimmerBrush on its own, so with animation on each one runs its own infinite transition.
 * LocalShimmerActivo is read inside the brush, so providing false anywhere above swaps every
 * placeholder below it to a fixed gradient. Both colors are the current scheme's onSurface at low
 * alpha, with the highlight slightly stronger.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * CompositionLocal que controla si el shimmer se anima o queda estático.
 * `true` (por defecto) → animación infinita.
 * `false` → gradiente estático, sin loop infinito.
 */
val LocalShimmerActivo = compositionLocalOf { true }

@Composable
fun shimmerBrush(): Brush {
    val cs = MaterialTheme.colorScheme
    val shimmerColor = cs.onSurface.copy(alpha = 0.08f)
    val highlightColor = cs.onSurface.copy(alpha = 0.15f)
    val activo = LocalShimmerActivo.current

    // The static branch returns before the transition is created, so no animation loop runs; its
    // gradient spans x 0 to 300.
    if (!activo) {
        // Estático: sin infiniteTransition
        return Brush.linearGradient(
            colors = listOf(shimmerColor, highlightColor, shimmerColor),
            start = Offset(0f, 0f),
            end = Offset(300f, 0f)
        )
    }

    val transition = rememberInfiniteTransition(label = "shimmer")
    // The value rises linearly from 0 to 1000 over 1200 ms, then jumps back to 0 because of
    // Restart.
    val translateAnim = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_translate"
    )
    // The gradient is a 200-pixel band whose end tracks the animated value; at 600 ms the value is
    // 500, so the band spans x 300 to 500 with the highlight at 400. Outside the band the edge
    // color shimmerColor fills the shape.
    return Brush.linearGradient(
        colors = listOf(shimmerColor, highlightColor, shimmerColor),
        start = Offset(translateAnim.value - 200f, 0f),
        end = Offset(translateAnim.value, 0f)
    )
}

/**
 * Línea de texto esqueleto.
 * @param width usar Dp fijo o fillMaxWidth + [fraction] para anchos porcentuales.
 * @param height altura por defecto [Dimens.skeletonLineHeight].
 */
@Composable
fun ShimmerLine(
    width: Dp = 0.dp,
    height: Dp = Dimens.skeletonLineHeight,
    fillMaxWidth: Boolean = false,
    fraction: Float = 1f
) {
    val brush = shimmerBrush()
    // When fillMaxWidth is true, width is ignored and fraction sets the share of the parent width;
    // otherwise the default width of 0.dp draws nothing visible.
    val modifier = if (fillMaxWidth) {
        Modifier.fillMaxWidth(fraction).height(height)
    } else {
        Modifier.width(width).height(height)
    }
    // Clipping before background keeps the brush inside the small rounded shape.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(brush)
    )
}

/**
 * Círculo esqueleto para avatares, iconos de estado, etc.
 */
@Composable
fun ShimmerCircle(size: Dp = Dimens.stateIconSize) {
    val brush = shimmerBrush()
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(brush)
    )
}

/**
 * Bloque esqueleto rectangular para imágenes, cards, banners.
 */
@Composable
fun ShimmerBlock(
    height: Dp = Dimens.skeletonBlockHeight,
    fraction: Float = 1f
) {
    val brush = shimmerBrush()
    Box(
        modifier = Modifier
            .fillMaxWidth(fraction)
            .height(height)
            .clip(MaterialTheme.shapes.large)
            .background(brush)
    )
}
