/*
 * Builds a ticket-paper outline whose top and bottom edges are zigzags made of a whole number of
 * teeth, widened evenly to fill the width exactly. The sides are straight lines joining the two
 * zigzags, traced clockwise.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.ticket

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/** Forma de papel de ticket: bordes superior e inferior en zigzag (dientes de [zigzagWidth] x [zigzagHeight]). */
class TicketZigZagShape(
    private val zigzagHeight: Dp,
    private val zigzagWidth: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val alto = with(density) { zigzagHeight.toPx() }
        // The tooth width is at least one pixel, so the division below never divides by zero.
        val ancho = with(density) { zigzagWidth.toPx() }.coerceAtLeast(1f)
        // The tooth count is truncated, then each tooth is widened: 100 px wide with 12 px teeth
        // gives 8 teeth of 12.5 px.
        val dientes = (size.width / ancho).toInt().coerceAtLeast(1)
        val paso = size.width / dientes
        val path = Path().apply {
            moveTo(0f, alto)
            for (i in 0 until dientes) {
                lineTo(i * paso + paso / 2f, 0f)
                lineTo((i + 1) * paso, alto)
            }
            lineTo(size.width, size.height - alto)
            // The bottom edge runs right to left, so the path closes back at the top-left start.
            for (i in dientes - 1 downTo 0) {
                lineTo(i * paso + paso / 2f, size.height)
                lineTo(i * paso, size.height - alto)
            }
            close()
        }
        return Outline.Generic(path)
    }
}
