package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import kotlin.math.max
import kotlin.math.min

private fun onSizeChanged(tamano: androidx.compose.runtime.MutableState<Size>, it: IntSize) {
    tamano.value = it.toSize()
}

private fun onPointerMove(mouse: androidx.compose.runtime.MutableState<Offset?>, it: Offset) {
    mouse.value = it
}

private fun DrawScope.drawScatter(maxR: Float, ejeColor: Color, visibles: List<ScatterPunto>, guiaColor: Color, burbujas: List<Burbuja>, colores: Map<String, Color>, crecer: Animatable<Float, AnimationVector1D>, bajoMouse: Burbuja?) {
    // The maxR inset keeps the largest bubble inside the canvas, and the floor of 1 keeps the
    // width positive.
    val pw = (size.width - 2 * maxR).coerceAtLeast(1f)
    val ph = (size.height - 2 * maxR).coerceAtLeast(1f)
    // Eje vertical (Y) a la izquierda
    drawLine(ejeColor, Offset(maxR, 0f), Offset(maxR, size.height - maxR), 1.5f)
    // Eje horizontal (X) en la base
    drawLine(ejeColor, Offset(maxR, size.height - maxR), Offset(size.width, size.height - maxR), 1.5f)

    // Líneas punteadas de las medianas (divide el plano en 4 cuadrantes).
    if (visibles.size >= 2) {
        val dash = PathEffect.dashPathEffect(floatArrayOf(6f, 6f))
        val xs = visibles.map { logVolumen(grafica(it.unidadesBase)) }
        // The divisor is floored at 0.0001 so that all-zero volumes cannot divide by zero; the
        // guard above keeps xs non-empty.
        val xMid = maxR + pw * (mediana(xs) / xs.max().coerceAtLeast(0.0001f))
        val margenes = visibles.map { grafica(it.margenPct) }
        val yMin = min(0f, margenes.min())
        // The Y range always includes 0 and is at least 1 wide. For margins from 10 to 30, the
        // range is 0 to 30, and a value of 20 gives yMid = maxR + ph/3.
        val yMax = max(margenes.max(), yMin + 1f)
        val yMid = maxR + ph * (1f - (mediana(margenes) - yMin) / (yMax - yMin))
        drawLine(guiaColor, Offset(xMid, maxR), Offset(xMid, maxR + ph), 1f, pathEffect = dash)
        drawLine(guiaColor, Offset(maxR, yMid), Offset(maxR + pw, yMid), 1f, pathEffect = dash)
    }

    // Burbujas con entrada animada y resaltado de la que está bajo el puntero.
    for (b in burbujas) {
        // getValue throws if a cuadrante has no color entry.
        val color = colores.getValue(b.punto.cuadrante)
        val r = b.radio * crecer.value
        // Bubbles are matched by productoId rather than by instance.
        val resaltada = bajoMouse != null && b.punto.productoId == bajoMouse.punto.productoId
        drawCircle(color.copy(alpha = if (resaltada) 0.45f else 0.2f), r, b.centro)
        drawCircle(color, r, b.centro, style = Stroke(if (resaltada) 3f else 2f))
    }
}
