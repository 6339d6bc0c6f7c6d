/*
 * Handles key presses on a supplier list. The arrow keys move the shared focus index within the
 * filtered list, and Enter picks the focused supplier; the return value tells whether the event
 * was consumed.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

private class ProveedorSelectorKeyHandler(
    private val filtrados: List<ProveedorSelectorResponse>,
    private val foco: MutableState<Int>,
    private val onSelect: (ProveedorSelectorResponse) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types are left unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                if (filtrados.isNotEmpty()) {
                    // Capped at the last index: with three suppliers and focus at 2, Down keeps it
                    // at 2.
                    foco.value = (foco.value + 1).coerceAtMost(filtrados.lastIndex)
                }
                true
            }
            Key.DirectionUp -> {
                // Floored at 0, so Up at focus 0 stays at 0.
                foco.value = (foco.value - 1).coerceAtLeast(0)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                // Solo se consume la tecla si hay un proveedor en foco
                filtrados.getOrNull(foco.value)?.let {
                    onSelect(it)
                    true
                } ?: false
            }
            else -> false
        }
    }
}
