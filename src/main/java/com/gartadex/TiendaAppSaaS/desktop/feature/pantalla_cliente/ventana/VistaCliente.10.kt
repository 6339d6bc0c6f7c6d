package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import kotlinx.coroutines.delay

/** Check verde animado: el círculo crece con rebote y después se traza la marca. */
@Composable
private fun CheckAnimado(e: Escala) {
    val cs = AppTheme.colorScheme
    val escala = remember { Animatable(0f) }
    val trazo = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // A damping ratio of 0.5 overshoots, so the circle briefly grows past full size before
        // settling at 1.
        escala.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 400f))
    }
    // A separate effect lets the stroke start 200 ms in, while the circle is still bouncing,
    // instead of waiting for the spring to settle.
    LaunchedEffect(Unit) {
        delay(200L)
        trazo.animateTo(1f, tween(durationMillis = 450, easing = FastOutSlowInEasing))
    }
    val fondo = cs.successGreenContainer
    val verde = cs.successGreen
    Canvas(
        Modifier
            .size(e.d(150))
            .graphicsLayer {
                // Scale is read inside the graphics layer, so each frame redraws without
                // recomposing.
                scaleX = escala.value
                scaleY = escala.value
            },
    ) {
        drawCircle(color = fondo, radius = size.minDimension / 2f)
        val cx = size.width / 2f
        val cy = size.height / 2f
        val trazada = Path().apply {
            // The points are fractions of the canvas, so the mark scales with it. At 100 px it
            // runs (32,52) → (46,66) → (70,36).
            moveTo(cx - size.width * 0.18f, cy + size.height * 0.02f)
            lineTo(cx - size.width * 0.04f, cy + size.height * 0.16f)
            lineTo(cx + size.width * 0.20f, cy - size.height * 0.14f)
        }
        // Solo se dibuja la fracción del trazo que lleva la animación.
        val parcial = PathMeasure().run {
            setPath(trazada, false)
            Path().also { getSegment(0f, length * trazo.value, it, true) }
        }
        drawPath(
            path = parcial,
            color = verde,
            style = Stroke(width = size.width * 0.085f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
