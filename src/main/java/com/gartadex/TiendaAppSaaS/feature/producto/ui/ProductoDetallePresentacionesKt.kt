/*
 * Draws a stepped line chart of labelled values onto a Compose canvas, with a value grid, axis
 * labels and a marker and value label at each point. The private extension function takes the
 * series, its vertical bounds and the colours and text styles to use. Horizontal and vertical
 * positions come from escalonadaX and escalonadaY, and values are formatted with dinero.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.dinero
import kotlin.Pair
import kotlin.math.ceil

// Dibuja la gráfica escalonada: rejilla, etiquetas de ejes, la línea y sus puntos con su valor.
private fun DrawScope.dibujarGraficaEscalonada(
    serie: List<Pair<String, Double>>,
    etiqueta: Color,
    grid: Color,
    yMax: Double,
    yMin: Double,
    medidor: TextMeasurer,
    estiloEtiqueta: TextStyle,
    color: Color,
    centro: Color,
    estiloValor: TextStyle,
) {
    // Fixed margins around the plot area; the left margin is widest because the value labels sit
    // in it.
    val izq = 46.dp.toPx()
    val der = 14.dp.toPx()
    val arriba = 22.dp.toPx()
    val abajo = 26.dp.toPx()
    val ancho = size.width - izq - der
    val alto = size.height - arriba - abajo
    // serie must hold at least one point, since serie[0] is read when the path starts.
    val n = serie.size

    // Rejilla + etiquetas eje Y (4 divisiones)
    repeat(4) { g ->
        val yy = arriba + alto * g / 3f
        // Four lines at g/3 of the height form three bands; the last one (g == 3) is the baseline,
        // drawn in the label colour at half alpha.
        drawLine(
            if (g == 3) etiqueta.copy(alpha = 0.5f) else grid,
            Offset(izq, yy), Offset(size.width - der, yy), strokeWidth = 1f,
        )
        // g = 0 gives yMax at the top and g = 3 gives yMin at the bottom; for yMin 0 and yMax 300
        // the labels read 300, 200, 100, 0.
        val v = yMax - (yMax - yMin) * g / 3
        val res = medidor.measure(dinero(v), estiloEtiqueta)
        // Right-aligns each label 6dp left of the plot and centres it vertically on its line.
        drawText(res, topLeft = Offset(izq - 6.dp.toPx() - res.size.width, yy - res.size.height / 2f))
    }
    // Etiquetas eje X (centradas en cada punto)
    val paso = ceil(n / 8.0).toInt().coerceAtLeast(1)
    // With 20 points, paso is ceil(2.5) = 3, so labels go at 0, 3, … 18 plus the last index 19; up
    // to 8 points, every point is labelled.
    serie.forEachIndexed { i, s ->
        if (i % paso == 0 || i == n - 1) {
            val res = medidor.measure(s.first, estiloEtiqueta)
            val cx = escalonadaX(izq, ancho, n, i)
            drawText(res, topLeft = Offset(cx - res.size.width / 2f, size.height - abajo + 6.dp.toPx()))
        }
    }

    // Serie escalonada: mantiene el valor anterior hasta cada punto y ahí salta al nuevo
    val path = Path().apply {
        moveTo(escalonadaX(izq, ancho, n, 0), escalonadaY(arriba, alto, yMin, yMax, serie[0].second))
        for (i in 1 until n) {
            // A horizontal run at the previous value, then a vertical jump at the same x; values
            // 10 then 30 trace (x0,10) → (x1,10) → (x1,30).
            lineTo(escalonadaX(izq, ancho, n, i), escalonadaY(arriba, alto, yMin, yMax, serie[i - 1].second))
            lineTo(escalonadaX(izq, ancho, n, i), escalonadaY(arriba, alto, yMin, yMax, serie[i].second))
        }
    }
    drawPath(path, color, style = Stroke(width = 2.5f.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
    // Points are drawn after the path so they sit on top of the line.
    serie.forEachIndexed { i, s ->
        val c = Offset(escalonadaX(izq, ancho, n, i), escalonadaY(arriba, alto, yMin, yMax, s.second))
        drawCircle(color, 4.5f.dp.toPx(), c)
        // A smaller dot in centro over the 4.5dp dot leaves a ring.
        drawCircle(centro, 1.8f.dp.toPx(), c)
        val res = medidor.measure(dinero(s.second), estiloValor)
        drawText(
            res,
            topLeft = Offset(
                escalonadaX(izq, ancho, n, i) - res.size.width / 2f,
                escalonadaY(arriba, alto, yMin, yMax, s.second) - 10.dp.toPx() - res.size.height,
            ),
        )
    }
}
