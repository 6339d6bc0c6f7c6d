package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handler de eventos de teclado para el registro de conteo.
 * Detecta Enter (o NumpadEnter) pulsado en KeyDown y, si no se está enviando,
 * dispara la confirmación. Retorna true para consumir el evento.
 */
internal class ConteoRegistroEnterKeyHandler(
    private val state: RegistroConteoState,
    private val onConfirmar: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press confirms once; KeyUp passes through unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        val consumed = event.key == Key.Enter || event.key == Key.NumPadEnter
        // Enter is still consumed while submitting, so repeated presses neither confirm twice nor
        // reach other handlers.
        if (consumed && !state.isSubmitting) {
            onConfirmar()
        }
        return consumed
    }
}
