/*
 * Handles one touch gesture over the text layers. On first down it finds the topmost layer under
 * the finger and reports it as selected, or reports null on a miss. If a layer was hit, it follows
 * the pointer until release, turning movement past the touch slop into changes of the layer's
 * normalized centre. The callbacks are read through State, so the latest lambdas run.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa

/** Gesto sobre las capas de texto: un toque selecciona la capa, un arrastre la mueve y soltar sin arrastrar sobre la
 *  capa ya seleccionada la abre. */
internal class CapaTextosVistaGestosSuspend(
    private val actuales: State<List<CapaTexto>>,
    private val seleccion: State<Long?>,
    private val alSeleccionar: State<(Long?) -> Unit>,
    private val alTransformar: State<(Long, TransformCapa) -> Unit>,
    private val alAbrir: State<(Long) -> Unit>,
) {
    suspend fun AwaitPointerEventScope.invoke() {
            val primero = awaitFirstDown(requireUnconsumed = false)
            val anchoPx = size.width.toFloat()
            val altoPx = size.height.toFloat()
            val holgura = 8.dp.toPx()
            // Hit-test en orden de z: la capa más arriba que contenga el punto.
            val tocado = actuales.value.lastOrNull {
                TextoLienzo.contiene(
                    it, anchoPx, altoPx, primero.position.x, primero.position.y, holgura,
                )
            }
            // Read before alSeleccionar runs, so it reflects the selection from before this touch.
            val yaSeleccionado = tocado != null && tocado.id == seleccion.value
            alSeleccionar.value(tocado?.id)
            if (tocado == null) return

            // Consuming the down keeps other handlers from also treating this touch as theirs.
            primero.consume()
            var transform = tocado.transform
            var totalArrastre = Offset.Zero
            var arrastrando = false

            while (true) {
                val evento = awaitPointerEvent()
                val cambio = evento.changes.firstOrNull()
                // Only the first pointer is followed; lifting it, or having no change, ends the
                // gesture.
                if (cambio == null || !cambio.pressed) {
                    if (!arrastrando && yaSeleccionado) alAbrir.value(tocado.id)
                    break
                }
                val delta = cambio.positionChange()
                if (!arrastrando) {
                    totalArrastre += delta
                    // Movement below the slop is summed but never applied to the layer; only
                    // deltas from the crossing event onward move it.
                    if (totalArrastre.getDistance() > viewConfiguration.touchSlop) arrastrando = true
                    else continue
                }
                // Pixel deltas become fractions of the canvas, e.g. 50 px on a 500 px width adds
                // 0.1 to centroX, then pass through acotar.
                transform = TextoLienzo.acotar(
                    transform.copy(
                        centroX = transform.centroX + delta.x / anchoPx,
                        centroY = transform.centroY + delta.y / altoPx,
                    )
                )
                alTransformar.value(tocado.id, transform)
                cambio.consume()
            }
        }
}
