package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Forma de ticket con talon: rectangulo redondeado con dos **muescas
 * circulares**, una en el borde superior y otra en el inferior, sobre la
 * linea del talon.
 *
 * Se implementa restando los circulos al rectangulo redondeado con
 * [PathOperation.Difference].
 *
 * @param talon  distancia de la linea de las muescas al borde derecho.
 * @param muesca radio de cada muesca.
 * @param radio  radio de las esquinas redondeadas del panel.
 */
class TalonShape(
    private val talon: Dp,
    private val muesca: Dp,
    private val radio: Dp = 8.dp,
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val r = with(density) { radio.toPx() }
        val m = with(density) { muesca.toPx() }
        // Measured in pixels from the right edge, even in RTL, because layoutDirection is never
        // read. For example, width 300px and talon 80px put the notches at x = 220.
        val x = size.width - with(density) { talon.toPx() }

        val base = Path().apply {
            addRoundRect(RoundRect(0f, 0f, size.width, size.height, CornerRadius(r)))
        }
        // Circulos centrados en la linea del talon, en el borde superior e inferior.
        val cortes = Path().apply {
            // Each circle is centered on the edge, so only half of it lies inside the panel. That
            // leaves a semicircular notch m deep.
            addOval(Rect(Offset(x, 0f), m))
            addOval(Rect(Offset(x, size.height), m))
        }

        // The path is not a plain rounded rect, so a Generic outline is needed for clipping to
        // follow the notches.
        return Outline.Generic(Path.combine(PathOperation.Difference, base, cortes))
    }
}
