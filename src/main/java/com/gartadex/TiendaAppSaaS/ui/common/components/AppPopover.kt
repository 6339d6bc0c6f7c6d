package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.PopoverColaShape
import kotlin.math.max

/**
 * Borde (coordenadas de ventana, en px) a partir del cual nace un popover
 * abierto con `aLaDerecha`. Si es `null` se usa el borde derecho del ancla.
 */
val LocalPopoverBordeIzquierdo = compositionLocalOf<Int?> { null }

private val ColaAncho = 10.dp
private val ColaAlto = 20.dp

/**
 * Overlay flotante de la app: renderiza [content] en una ventana separada vía
 * [Popup], restringido al área visible de la ventana. Por defecto aparece bajo
 * el ancla, alineando su borde derecho con el del ancla. Cierra con un click
 * fuera de la superficie o con Escape; el cierre lo dispara [onDismiss].
 *
 * Con [aLaDerecha] o [aLaIzquierda] el popover se abre al costado del ancla,
 * empezando a la altura de su borde superior, y dibuja una cola que apunta al
 * centro vertical del ancla.
 *
 * @param onDismiss Dispara el cierre (click fuera o Escape).
 * @param width Ancho del contenido del popover, sin contar la cola si aplica.
 * @param maxHeight Alto máximo del popover.
 * @param margen Separación entre el popover y su ancla.
 * @param aLaDerecha El popover nace a la derecha del ancla (o de
 * [LocalPopoverBordeIzquierdo] si queda más a la derecha), con la cola a la izquierda.
 * @param aLaIzquierda El popover nace a la izquierda del ancla, con la cola a la derecha.
 * @param content Contenido del popover.
 */
@Composable
fun AppPopover(
    onDismiss: () -> Unit = {},
    width: Dp = Dp.Unspecified,
    maxHeight: Dp = Dp.Unspecified,
    margen: Dp = 6.dp,
    aLaDerecha: Boolean = false,
    aLaIzquierda: Boolean = false,
    content: @Composable () -> Unit
) {
    val separacion = with(LocalDensity.current) { margen.roundToPx() }
    val borde = LocalPopoverBordeIzquierdo.current
    // Posición vertical de la cola relativa al popover; NaN hasta la primera posición.
    var colaY by remember { mutableFloatStateOf(Float.NaN) }
    // This callback runs after composition. Writing colaY there triggers a recomposition, which
    // rebuilds the shape with the real offset. For example, an anchor centred at 500 px with yd =
    // 294 puts the tail 206 px below the popover's top.
    val posicion = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            // When both flags are set, the left placement wins; the content branch below checks
            // them in the same order, so the tail shape always matches the position.
            if (aLaIzquierda) {
                val xi = (anchorBounds.left - separacion - popupContentSize.width).coerceAtLeast(0)
                // The coerceAtLeast(0) matters here: coerceIn throws when its minimum exceeds its
                // maximum, which would happen if the popover were taller than the window.
                val yi = (anchorBounds.top - separacion)
                    .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
                // Cola al eje Y del trigger (centro vertical).
                colaY = (anchorBounds.center.y - yi).toFloat()
                return IntOffset(xi, yi)
            }
            if (aLaDerecha) {
                // Uses whichever edge is further right. For example, with the anchor's right edge
                // at 300 px, the border at 420 px and a 6 px margin, the popover starts at 426 px.
                // With a null border it starts at the anchor's right edge.
                val inicio = max(anchorBounds.right, borde ?: anchorBounds.right) + separacion
                // Only the right overflow is clamped. In a 1080 px window with a 400 px popover, x
                // is capped at 680, so the popover may overlap the anchor. The coerceAtLeast(0)
                // keeps the cap non-negative when the popover is wider than the window.
                val xd = inicio.coerceAtMost((windowSize.width - popupContentSize.width).coerceAtLeast(0))
                val yd = (anchorBounds.top - separacion)
                    .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
                // Cola al eje Y del trigger (centro vertical).
                colaY = (anchorBounds.center.y - yd).toFloat()
                return IntOffset(xd, yd)
            }
            // Alinear el borde derecho del ancla con el del popover.
            val x = (anchorBounds.right - popupContentSize.width)
                .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
            // This is only clamped at the bottom, so near the bottom of the window the popover is
            // pushed up and can cover the anchor.
            val y = (anchorBounds.bottom + separacion)
                .coerceAtMost((windowSize.height - popupContentSize.height).coerceAtLeast(0))
            return IntOffset(x, y)
        }
    }

    // Cerrar con Escape. Captura el evento en preview (con `focusable = true`
    // el foco está dentro del popover).
    val onKeyEvent = remember(onDismiss) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                onDismiss()
                // Returning true consumes Escape so it doesn't reach other handlers.
                true
            } else {
                false
            }
        }
    }
    val cerrarConEsc = Modifier.onPreviewKeyEvent(onKeyEvent)

    Popup(
        popupPositionProvider = posicion,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        if (aLaIzquierda) {
            // Cola en la cara derecha; el contenido reserva su hueco con `padding`.
            val forma = remember(colaY) {
                PopoverColaShape(
                    cola = ColaAncho,
                    colaAlto = ColaAlto,
                    colaY = if (colaY.isNaN()) 0f else colaY,
                    haciaDerecha = true
                )
            }
            AppSurface(
                modifier = cerrarConEsc
                    .width(width + ColaAncho)
                    .heightIn(max = maxHeight),
                shape = forma,
                shadowElevation = 12.dp
            ) {
                Box(Modifier.padding(end = ColaAncho)) {
                    content()
                }
            }
        } else if (aLaDerecha) {
            // Cola en la cara izquierda; el contenido reserva su hueco con `padding`.
            val forma = remember(colaY) {
                PopoverColaShape(
                    cola = ColaAncho,
                    colaAlto = ColaAlto,
                    colaY = if (colaY.isNaN()) 0f else colaY
                )
            }
            AppSurface(
                modifier = cerrarConEsc
                    .width(width + ColaAncho)
                    .heightIn(max = maxHeight),
                shape = forma,
                shadowElevation = 12.dp
            ) {
                Box(Modifier.padding(start = ColaAncho)) {
                    content()
                }
            }
        } else {
            // Sin cola: ocupa [width] exacto.
            AppSurface(
                modifier = cerrarConEsc
                    .width(width)
                    .heightIn(max = maxHeight),
                shape = MaterialTheme.shapes.extraLarge,
                shadowElevation = 12.dp
            ) {
                Box {
                    content()
                }
            }
        }
    }
}
