/*
 * Runs the print action for Ctrl+P or Cmd+P, as a key event function, only while the shared editor
 * flag is false.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Maneja el atajo Ctrl/Cmd+P para imprimir mientras el editor no esta abierto. */
internal class EtiquetaImprimirKeyHandler(
    private val acciones: EtiquetaImprimirAcciones,
    private val mostrarEditor: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so releasing the keys does not print again, and the editor flag is
        // read on each event.
        return if (
            event.type == KeyEventType.KeyDown &&
            (event.isCtrlPressed || event.isMetaPressed) &&
            event.key == Key.P &&
            !mostrarEditor.value
        ) {
            acciones.imprimir()
            // True marks the event consumed; false leaves it for other handlers.
            true
        } else {
            false
        }
    }
}
