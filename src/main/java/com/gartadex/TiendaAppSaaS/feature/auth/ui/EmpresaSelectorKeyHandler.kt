/*
 * Handles keyboard input for a company picker, reading and writing the same selected-id state that
 * row clicks update. Arrows step through the available companies, Enter passes the current
 * selection to onSeleccionar, and Escape calls onDismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse

// Arrow keys move the selection on key down; Enter and Escape act on key up.
// Handled keys are always consumed, even while submitting.
private class EmpresaSelectorKeyHandler(
    private val isSubmitting: Boolean,
    private val disponibles: List<EmpresaSeleccionResponse>,
    private val onSeleccionar: (Long) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedId: MutableState<Long?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when (event.key) {
            Key.DirectionDown, Key.DirectionUp -> {
                if (!isSubmitting && event.type == KeyEventType.KeyDown && disponibles.isNotEmpty()) {
                    // Yields -1 when nothing is selected or the selected id is not among
                    // disponibles.
                    val currentIndex = disponibles.indexOfFirst { it.id == selectedId.value }
                    // With no valid current selection, either arrow lands on the first company;
                    // for example, Up with nothing selected still selects index 0.
                    val nextIndex = if (currentIndex < 0) {
                        0
                    } else {
                        // The step is clamped to the list bounds, so Down on the last of 3 items
                        // (2 + 1 = 3) stays at 2 and Up on index 0 stays at 0, with no wraparound.
                        val delta = if (event.key == Key.DirectionDown) 1 else -1
                        (currentIndex + delta).coerceIn(disponibles.indices)
                    }
                    selectedId.value = disponibles[nextIndex].id
                }
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                if (!isSubmitting && event.type == KeyEventType.KeyUp) {
                    selectedId.value?.let(onSeleccionar)
                }
                true
            }
            Key.Escape -> {
                if (!isSubmitting && event.type == KeyEventType.KeyUp) {
                    onDismiss()
                }
                true
            }
            else -> false
        }
    }
}
