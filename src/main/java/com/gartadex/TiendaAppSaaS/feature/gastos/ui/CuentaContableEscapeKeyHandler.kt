/*
 * Handles Escape for the account selector: a key-down Escape passes the mode flag, the dismiss
 * callback and both shared states to cuentaContableSelectorDialogAtras and consumes the event,
 * while any other event returns false.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse

/** Maneja la tecla Escape en el selector de cuentas contables. */
internal class CuentaContableEscapeKeyHandler(
    private val modoGlobal: Boolean,
    private val onDismiss: () -> Unit,
    private val queryState: MutableState<String>,
    private val clasificacionActiva: MutableState<ClasificacionCuentasGastoResponse?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = when {
        // Key-up returns false, so a press and its release step back only once.
        event.type != KeyEventType.KeyDown -> false
        event.key == Key.Escape -> {
            cuentaContableSelectorDialogAtras(modoGlobal, onDismiss, queryState, clasificacionActiva)
            true
        }
        else -> false
    }
}
