/*
 * Handles key-down events on the draft-sale screen: Ctrl+S or Meta+S in edit mode triggers a save,
 * Escape is handled only during header submission, and key-up events and other keys return false
 * and pass through.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class VentaBorradorKeyHandler(
    private val modoEdicion: Boolean,
    private val st: VentaBorradorUiState,
    private val acciones: VentaBorradorAcciones
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        val z: Boolean
        if (e.type != KeyEventType.KeyDown) {
            z = false
        } else if (e.key == Key.S && (e.isCtrlPressed || e.isMetaPressed) && modoEdicion) {
            // The press counts as handled even when puedeGuardar is false and no save runs.
            if (st.puedeGuardar) acciones.onGuardar()
            z = true
        } else {
            // Escape is swallowed while the header is being submitted.
            z = e.key == Key.Escape && st.isSubmittingEncabezado
        }
        return z

    }

}
