/*
 * Reads raw pointer events over the crop preview and drives the Encuadre from them. Every event
 * updates the shared puntero position. Scroll events become either a pan or a zoom anchored at the
 * cursor. Each new framing is built from actual.value and passed to alCambiar.value with true.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

import kotlin.math.exp

/** Entrada del recuadro: sigue la posición del puntero y convierte el scroll
 * en desplazamiento (trackpad sin Ctrl/⌘) o en zoom anclado al cursor. */
internal class EntradaEncuadre(
    private val factorFoto: Float,
    private val img: ImageBitmap,
    private val proporcion: Float,
    private val puntero: MutableState<Offset?>,
    private val alCambiar: State<(Encuadre, Boolean) -> Unit>,
    private val actual: State<Encuadre>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop ends only when the pointerInput coroutine is cancelled.
            while (true) {
                val evento = awaitPointerEvent()
                // An Exit event clears the position, so readers of puntero can tell the cursor has
                // left.
                puntero.value = if (evento.type == PointerEventType.Exit) {
                    null
                } else {
                    evento.changes.firstOrNull()?.position
                }
                // Non-scroll events only update the position.
                if (evento.type != PointerEventType.Scroll) continue
                val cambio = evento.changes.firstOrNull() ?: continue
                val scroll = cambio.scrollDelta
                if (scroll == Offset.Zero) continue
                // Scroll de trackpad (x distinto de cero o y fraccionario) sin
                // Ctrl/⌘ mueve la imagen; en cualquier otro caso, zoom.
                val conCtrl = evento.keyboardModifiers.isMetaPressed ||
                    evento.keyboardModifiers.isCtrlPressed
                // A horizontal delta or a fractional vertical one counts as trackpad. For example,
                // y = 1.0 is a wheel notch, while y = 0.4 is a trackpad swipe.
                val esTrackpad = scroll.x != 0f || scroll.y % 1f != 0f
                if (esTrackpad && !conCtrl) {
                    // The pixel delta is divided by the scaled view size to get a fraction of the
                    // image. For example, x = 2 with a 20 px step, width 400 and factorFoto 1
                    // gives a move of -0.1.
                    val paso = 10.dp.toPx()
                    alCambiar.value(
                        actual.value.movido(
                            -scroll.x * paso / (size.width * factorFoto),
                            -scroll.y * paso / (size.height * factorFoto),
                            img.width, img.height, proporcion,
                        ),
                        true,
                    )
                } else if (scroll.y != 0f) {
                    val factor = if (esTrackpad) {
                        // The exponent makes opposite swipes cancel exactly. For example, y = -5
                        // gives about 1.49 and y = 5 gives about 0.67.
                        exp(-scroll.y * 0.08f) // swipe vertical de trackpad
                    } else {
                        // Up zooms in by 12% and down divides by the same amount, so one notch
                        // each way restores the zoom.
                        if (scroll.y < 0f) 1.12f else 1f / 1.12f // una muesca de rueda
                    }
                    // El punto bajo el cursor es el ancla del zoom.
                    val ancladoX = (cambio.position.x / size.width - 0.5f) / factorFoto + 0.5f
                    // This undoes factorFoto around the centre. For example, a cursor at 300 of
                    // 400 with factorFoto 2 gives (0.75 - 0.5) / 2 + 0.5 = 0.625.
                    val ancladoY = (cambio.position.y / size.height - 0.5f) / factorFoto + 0.5f
                    alCambiar.value(
                        actual.value.conZoom(
                            actual.value.zoom * factor, img.width, img.height,
                            proporcion, ancladoX, ancladoY,
                        ),
                        true,
                    )
                }
                // Marks the scroll as handled for other pointer handlers that check consumption.
                cambio.consume()
            }
        }
    }

}
