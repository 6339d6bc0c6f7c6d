/*
 * Lets the user drag one credential element on the canvas. Drag start looks up the element by type
 * in the current layout and selects it by id. Each drag step turns the pixel delta into a fraction
 * of canvas size, clamps the result to the layout margin and reports it. For example, with wPx
 * 200, a 20 px move adds 0.1 to x. Drag end reports the snapped position. Layout and callbacks are
 * read through State, so a running gesture sees current values.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.ElementoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TipoElementoCredencial

private class CredencialLienzoDragHandler(
    private val layoutActual: State<CredencialLayout>,
    private val tipo: TipoElementoCredencial,
    private val onSel: State<(String) -> Unit>,
    private val id: String,
    private val onCambia: State<(ElementoCredencial) -> Unit>,
    private val wPx: Float,
    private val hPx: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Carries the dragged element between callbacks; null means no drag is active, so drag
        // events arriving then are ignored.
        var arrastre: ElementoCredencial? = null
        detectDragGestures(
            onDragStart = {
                arrastre = layoutActual.value.elemento(tipo)
                onSel.value(id)
            },
            onDrag = { change, drag ->
                change.consume()
                arrastre?.let { e ->
                    val nuevo = e.copy(
                        x = e.x + drag.x / wPx,
                        y = e.y + drag.y / hPx,
                    ).coercedEnMargen(layoutActual.value.margen)
                    // Each following step starts from this clamped copy, not the original, so the
                    // deltas accumulate.
                    arrastre = nuevo
                    onCambia.value(nuevo)
                }
            },
            onDragEnd = {
                arrastre?.let { e ->
                    onCambia.value(e.conSnap(layoutActual.value.margen))
                }
                arrastre = null
            },
            onDragCancel = { arrastre = null },
        )
    }
}
