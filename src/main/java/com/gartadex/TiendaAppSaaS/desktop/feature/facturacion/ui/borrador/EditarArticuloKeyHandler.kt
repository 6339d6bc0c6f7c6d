/*
 * Consumes Enter or keypad Enter key-down events when the edit is valid, passing the quantity and
 * trimmed comment to the save callback; all other events return false and pass through.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.math.BigDecimal

class EditarArticuloKeyHandler(
    private val valido: Boolean,
    private val onGuardar: (BigDecimal, String) -> Unit,
    private val cantidad: BigDecimal?,
    private val comentarioState: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        val z: Boolean
        if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter) && valido) {
            // Precondition: cantidad must be non-null whenever valido is true, or the non-null
            // assertion throws.
            onGuardar(cantidad!!, comentarioState.value.trim())
            z = true
        } else {
            z = false
        }
        return z

    }

}
