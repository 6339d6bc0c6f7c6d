/*
 * Draws a greeting card whose sky changes with the time-of-day band. The card looks up a color
 * scene for the band and runs four endless animation values from one transition. It hands those
 * values to DrawScope helpers that paint sun, moon, clouds, stars and a shooting star on a Canvas
 * behind the text column. Cloud and star positions come from fixed tables, so the layout repeats
 * on every draw and only the animated values move them. The file also provides a clock state that
 * re-reads the company time at each minute boundary, and a 12-hour formatter for that value.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.SaludoCieloColores
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime

import kotlin.math.PI
import kotlin.math.sin

/** Nubes fijas: x, y (fracciones) y tamaño. */
private val NUBES = listOf(
    Triple(0.18f, 0.30f, 1.00f),
    Triple(0.55f, 0.72f, 0.75f),
    Triple(0.88f, 0.22f, 0.60f),
)

/** Estrellas determinísticas: x, y, tamaño base (dp), fase y velocidad de titileo. */
private val ESTRELLAS: List<FloatArray> = List(28) { i ->
    val x = ((i * 0.6180339f) % 1f) * 0.75f + 0.22f
    // The fractional part keeps y in 0.07..0.93 of the height, as x above stays in 0.22..0.97 of
    // the width; for i = 1, y = ((0.4142 + 0.13) % 1) * 0.86 + 0.07 ≈ 0.538.
    val y = (((i * 0.4142135f) + 0.13f) % 1f) * 0.86f + 0.07f
    // Base size cycles 0.5, 1.0, 1.5 dp as i % 3 goes 0, 1, 2.
    val size = ((i % 3) + 1) * 0.5f
    // The element order must match the five-way destructuring in estrellas. Phase grows by 1.7 per
    // star, and speed cycles 0.7, 0.95, 1.2, 1.45, so neighbouring stars twinkle out of step.
    floatArrayOf(x, y, size, i * 1.7f, 0.7f + (i % 4) * 0.25f)
}

/** Hora que fluye: se actualiza cada minuto reloj, no cada frame. */
@Composable
fun rememberAhoraEmpresa(zonaHoraria: String, refresco: Int = 0): LocalDateTime {
    // The initial value is read synchronously, so the first frame already shows a time. Changing
    // zonaHoraria or refresco cancels and restarts the loop, so refresco serves only as a restart
    // key.
    val ahora by produceState(initialValue = ahoraEmpresa(zonaHoraria), zonaHoraria, refresco) {
        while (true) {
            value = ahoraEmpresa(zonaHoraria)
            // Sleeps only until the next whole minute; at hh:53:42.250 it waits 60000 − (42000 +
            // 250) = 17750 ms, so the update lands near hh:54:00.
            delay(60_000L - (value.second * 1_000L + value.nanosecond / 1_000_000))
        }
    }
    return ahora
}

/** 8:53 a. m.: hora corta en español, sin segundos. */
fun horaCorta(ahora: LocalDateTime): String {
    // Hour 0 maps to 12 a. m., 12 to 12 p. m., and 13 to 1 p. m.; 20:05 becomes "8:05 p. m.".
    val h12 = ahora.hour % 12
    val h = if (h12 == 0) 12 else h12
    val sufijo = if (ahora.hour < 12) "a. m." else "p. m."
    val min = ahora.minute.toString().padStart(2, '0')
    return "$h:$min $sufijo"
}

/**
 * The when has no else branch, so it must name every FranjaDia value for this expression to
 * compile.
 */
private fun escenaDe(franja: FranjaDia): SaludoCieloColores.Escena = when (franja) {
    FranjaDia.MANANA -> SaludoCieloColores.manana
    FranjaDia.MEDIODIA -> SaludoCieloColores.mediodia
    FranjaDia.TARDE -> SaludoCieloColores.tarde
    FranjaDia.NOCHE -> SaludoCieloColores.noche
}

/**
 * Tarjeta de saludo: saludo según la franja, cielo con movimiento suave
 * (sol/luna con halo, nubes que derivan, estrellas con centelleo), nombre,
 * hora opcional y fecha. Los colores del cielo y del texto vienen de la escena.
 */
@Composable
fun SaludoCielo(
    franja: FranjaDia,
    nombre: String,
    fecha: String,
    modifier: Modifier = Modifier,
    hora: String = "",
) {
    val escena = escenaDe(franja)
    val transicion = rememberInfiniteTransition(label = "cielo")
    // Rises 0→1 and falls back over 3.2 s each way; it drives the sun and moon halos.
    val pulso by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3200), RepeatMode.Reverse),
        label = "pulso",
    )
    // Ramps linearly 0→1 over 60 s, then restarts at 0; it sets how far the clouds drift.
    val viento by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(60_000, easing = LinearEasing)),
        label = "viento",
    )
    // An angle from 0 to 2π over 4 s, fed into sin for the star twinkle.
    val brillo by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(4_000, easing = LinearEasing)),
        label = "brillo",
    )
    // A 9 s linear cycle; only its first 12% shows the shooting star.
    val fugaz by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(9_000, easing = LinearEasing)),
        label = "fugaz",
    )

    // Clipping comes before the background, so the gradient and the Canvas drawing both follow the
    // rounded shape.
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(Brush.horizontalGradient(escena.cielo)),
    ) {
        // The Canvas is declared before the Column, so the text draws on top of the sky.
        Canvas(Modifier.matchParentSize()) {
            when (franja) {
                FranjaDia.MANANA, FranjaDia.MEDIODIA -> {
                    // Clouds are painted first, so the sun covers them; the afternoon branch
                    // reverses this so clouds cross a low sun sitting at 92% of the height.
                    nubes(viento, alpha = if (franja == FranjaDia.MANANA) 0.55f else 0.75f)
                    sol(escena.astro, Offset(size.width - 96.dp.toPx(), size.height / 2), 30.dp.toPx(), pulso)
                }
                FranjaDia.TARDE -> {
                    sol(escena.astro, Offset(size.width - 110.dp.toPx(), size.height * 0.92f), 40.dp.toPx(), pulso)
                    nubes(viento, alpha = 0.28f)
                }
                FranjaDia.NOCHE -> {
                    estrellas(brillo)
                    estrellaFugaz(fugaz)
                    luna(escena.astro, Offset(size.width - 96.dp.toPx(), size.height / 2), 26.dp.toPx(), pulso)
                }
            }
        }

        // The 160 dp end padding keeps text clear of the astro, which is centred 96–110 dp from
        // the right edge.
        Column(
            modifier = Modifier
                .padding(horizontal = 28.dp, vertical = Dimens.spaceExtraLarge)
                .padding(end = 160.dp),
        ) {
            AppText(
                text = franja.saludo,
                color = escena.tinta.copy(alpha = 0.80f),
                style = AppTheme.typography.bodyLarge,
            )
            AppText(
                text = nombre.ifBlank { "Usuario" },
                color = escena.tinta,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineSmall,
            )
            // The default empty hora hides this row entirely.
            if (hora.isNotEmpty()) {
                AppText(
                    text = hora,
                    modifier = Modifier.padding(top = 6.dp),
                    color = escena.tinta,
                    fontWeight = FontWeight.Medium,
                    style = AppTheme.typography.titleLarge,
                )
            }
            AppText(
                text = fecha,
                modifier = Modifier.padding(top = 2.dp),
                color = escena.tinta.copy(alpha = 0.75f),
                style = AppTheme.typography.bodyMedium,
            )
        }
    }
}

/** Sol con halo que respira. */
private fun DrawScope.sol(color: Color, centro: Offset, radio: Float, pulso: Float) {
    // The halo scale runs 1.0..1.12; with radio 30 px and pulso 1, the outer ring is 30 * 2.1 *
    // 1.12 ≈ 70.6 px.
    val halo = 1f + 0.12f * pulso
    drawCircle(color.copy(alpha = 0.12f), radio * 2.1f * halo, centro)
    drawCircle(color.copy(alpha = 0.25f), radio * 1.5f * halo, centro)
    drawCircle(color, radio, centro)
}

/** Luna creciente con un halo que late. */
private fun DrawScope.luna(color: Color, centro: Offset, radio: Float, pulso: Float) {
    // Halo alpha pulses between 0.06 and 0.11.
    drawCircle(color.copy(alpha = 0.06f + 0.05f * pulso), radio * 2f, centro)
    val disco = Path().apply { addOval(Rect(centro, radio)) }
    val sombra = Path().apply {
        addOval(Rect(centro + Offset(radio * 0.55f, -radio * 0.3f), radio * 0.9f))
    }
    // Subtracting a smaller circle shifted right and up from the disc leaves a crescent lit on the
    // left.
    drawPath(Path.combine(PathOperation.Difference, disco, sombra), color)
}

/** Nubes que derivan: cada una se compone de tres círculos y un rectángulo redondeado. */
private fun DrawScope.nubes(viento: Float, alpha: Float) {
    val color = SaludoCieloColores.nube.copy(alpha = alpha)
    NUBES.forEach { (x0, y, escala) ->
        val relleno = ((x0 + viento * (0.6f + escala * 0.4f)) % 1.4f - 0.2f) * size.width
        val base = 16.dp.toPx() * escala
        val centro = Offset(relleno, size.height * y)
        drawCircle(color, base, centro)
        drawCircle(color, base * 1.3f, centro + Offset(base * 1.1f, -base * 0.35f))
        drawCircle(color, base * 0.95f, centro + Offset(base * 2.3f, 0f))
        // The rectangle starts at the first circle's centre and spans toward the last one, filling
        // the gap between the lobes.
        drawRoundRect(color, topLeft = centro + Offset(0f, 0f), size = Size(base * 2.3f, base * 0.95f))
    }
}

/** Estrellas con centelleo: el alfa oscila a cada una con su propia fase. */
private fun DrawScope.estrellas(brillo: Float) {
    ESTRELLAS.forEach { (x, y, radio, fase, velocidad) ->
        val alfa = 0.35f + 0.65f * (0.5f + 0.5f * sin(brillo * velocidad + fase))
        drawCircle(
            color = SaludoCieloColores.estrella.copy(alpha = alfa),
            radius = radio.dp.toPx() + 0.5f,
            center = Offset(x * size.width, y * size.height),
        )
    }
}

/** Una estrella fugaz cruza arriba en un ciclo: ~12% del tiempo en vuelo. */
private fun DrawScope.estrellaFugaz(ciclo: Float) {
    // Out of the 9 s cycle, the star flies for about 1.08 s and is hidden the rest of the time.
    if (ciclo > 0.12f) return
    val p = ciclo / 0.12f
    val inicio = Offset(size.width * 0.45f, size.height * 0.10f)
    val fin = Offset(size.width * 0.75f, size.height * 0.60f)
    // The head moves linearly from inicio to fin. The tail trails by a quarter of that path, and
    // the gradient fades it to transparent.
    val cabeza = inicio + (fin - inicio) * p
    val cola = cabeza - (fin - inicio) * 0.25f
    // sin(πp) fades in from 0, peaks at mid-flight, and fades back out by p = 1.
    val alfa = kotlin.math.sin(p * kotlin.math.PI).toFloat()
    drawLine(
        brush = Brush.linearGradient(
            listOf(Color.Transparent, SaludoCieloColores.estrella.copy(alpha = alfa)), cola, cabeza,
        ),
        start = cola,
        end = cabeza,
        strokeWidth = 1.5.dp.toPx(),
    )
}

/**
 * Renders the morning scene with fixed sample text.
 */
@Preview
@Composable
private fun SaludoCieloPreview() {
    TiendaAppSaaSTheme {
        SaludoCielo(
            franja = FranjaDia.MANANA,
            nombre = "Usuario Demo",
            hora = "8:53 a. m.",
            fecha = "Lunes, 16 de febrero de 2026",
        )
    }
}
