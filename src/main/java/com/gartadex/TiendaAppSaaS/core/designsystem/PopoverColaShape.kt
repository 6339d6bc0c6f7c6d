package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.geometry.CornerRadius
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
 * Forma de globo/popover: caja de esquinas redondeadas con una "cola" triangular.
 *
 * La caja deja libre `cola` de ancho en el lado de la cola, y la cola se une a la caja
 * con `Path.combine`. `colaY` es la altura del centro de la cola en pixeles, referida
 * al origen de la forma.
 */
class PopoverColaShape(
    private val cola: Dp,
    private val colaAlto: Dp,
    private val colaY: Float,
    private val radio: Dp = 8.dp,
    /** `true` -> la cola sale por la DERECHA (globo a la izquierda de su icono). */
    private val haciaDerecha: Boolean = false
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val r = with(density) { radio.toPx() }
        val c = with(density) { cola.toPx() }
        val mitadAltoCola = with(density) { colaAlto.toPx() } / 2f
        // La punta puede ir a media altura; pero nunca a traves de las esquinas
        // redondeadas (r de margen) ni fuera de la caja (media cola de margen).
        val min = r + mitadAltoCola
        // coerceAtLeast keeps max >= min, so coerceIn never throws when the box is too short. In
        // that case the tip sits at min. Example: r=16px, half tail 12px, height 40px gives min 28
        // and raw max 12, so y=28.
        val max = (size.height - r - mitadAltoCola).coerceAtLeast(min)
        val y = colaY.coerceIn(min, max)
        val w = size.width
        val h = size.height

        // Caja desplazada dejando libre el ancho de la cola en el lado de la cola.
        val cuerpo = Path().apply {
            if (haciaDerecha) {
                addRoundRect(RoundRect(left = 0f, top = 0f, right = w - c, bottom = h, cornerRadius = CornerRadius(r)))
            } else {
                addRoundRect(RoundRect(left = c, top = 0f, right = w, bottom = h, cornerRadius = CornerRadius(r)))
            }
        }

        // Cola apuntando al lado elegido, empotrada un pixel en la caja para unir sin rayas.
        val colaPath = Path().apply {
            // The tail base sits one pixel inside the box (w - c - 1 or c + 1) so the union shows
            // no seam, while the tip reaches the outer edge.
            if (haciaDerecha) {
                // cola pegada al lado derecho, punta apuntando a la DERECHA.
                moveTo(w - c - 1f, y - mitadAltoCola)
                lineTo(w, y)
                lineTo(w - c - 1f, y + mitadAltoCola)
            } else {
                // cola pegada al lado izquierdo, punta apuntando a la IZQUIERDA.
                moveTo(c + 1f, y - mitadAltoCola)
                lineTo(0f, y)
                lineTo(c + 1f, y + mitadAltoCola)
            }
            close()
        }

        // Union merges box and tail into one path for Outline.Generic.
        val unido = Path.combine(PathOperation.Union, cuerpo, colaPath)
        return Outline.Generic(unido)
    }
}
