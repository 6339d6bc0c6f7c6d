/*
 * Consumes Escape key-downs for the person picker and backs out one step per press, in priority
 * order: while nuevaPersona is set it calls volverALista, otherwise it clears a non-blank query,
 * otherwise it calls onDismiss. Any other key or event type returns false and is left for other
 * handlers.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

private class EscapeKeyHandler(
    private val isCreandoPersona: Boolean,
    private val onDismiss: () -> Unit,
    private val nuevaPersona: MutableState<Boolean>,
    private val onLimpiarPersonaError: () -> Unit,
    private val nuevoNombre: MutableState<String>,
    private val nuevoTelefono: MutableState<String>,
    private val query: MutableState<String>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown || event.key != Key.Escape) return false
        // isCreandoPersona is fixed when the handler is built; while it is true, Escape is still
        // consumed at the end but changes nothing.
        if (!isCreandoPersona) {
            when {
                nuevaPersona.value -> volverALista(
                    onLimpiarPersonaError,
                    nuevoNombre,
                    nuevoTelefono,
                    nuevaPersona
                )

                query.value.isNotBlank() -> query.value = ""
                else -> onDismiss()
            }
        }
        return true
    }
}
