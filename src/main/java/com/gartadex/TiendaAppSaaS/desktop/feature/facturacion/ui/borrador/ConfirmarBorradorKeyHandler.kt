package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Atajos del borrador:
 * - **F12** → emitir ([ConfirmarBorradorAcciones.onConfirmar]), si [habilitado].
 * - **Esc** → volver, si no se está confirmando ni validando stock.
 *
 * Devuelve `true` si consumió la tecla.
 */
internal class ConfirmarBorradorKeyHandler internal constructor(
    private val habilitado: Boolean,
    private val acciones: ConfirmarBorradorAcciones,
    private val st: ConfirmarBorradorUiState,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only key-down counts, so a single press never triggers an action twice.
        if (e.type != KeyEventType.KeyDown) return false
        return when {
            e.key == Key.F12 -> {
                if (habilitado) acciones.onConfirmar()
                // F12 is consumed even when disabled, so it never reaches other handlers.
                true
            }
            e.key == Key.Escape -> {
                // Esc is still swallowed while confirming or validating stock, so the screen
                // cannot be left mid-operation.
                if (!st.isConfirmando && !st.validandoStock) acciones.onVolver()
                true
            }
            else -> false
        }
    }
}
