/*
 * Turns key presses in the selector into moves of the shared focusedIndex and selections through
 * onSelect. It returns true when it handles an event.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/**
 * Handler de teclado del selector: las flechas mueven el item enfocado y Enter
 * selecciona el item enfocado.
 */
internal class ProveedorSelectorKeyHandler(
    private val filtered: List<ProveedorSelectorResponse>,
    private val onSelect: (ProveedorSelectorResponse) -> Unit,
    private val focusedIndex: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key releases and other event types return false, so they are left to other handlers.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                if (filtered.isNotEmpty()) {
                    // The value is clamped to the last index: with focus at 7 and three items, 8
                    // becomes 2. The empty check stops a lastIndex of -1 from setting focus to -1.
                    focusedIndex.value = (focusedIndex.value + 1).coerceAtMost(filtered.lastIndex)
                }
                true
            }
            Key.DirectionUp -> {
                // Up from 0 gives -1, which is raised back to 0.
                focusedIndex.value = (focusedIndex.value - 1).coerceAtLeast(0)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                // Because of getOrNull, Enter does nothing when focus is past the end of the list.
                filtered.getOrNull(focusedIndex.value)?.let(onSelect)
                true
            }
            else -> false
        }
    }
}
