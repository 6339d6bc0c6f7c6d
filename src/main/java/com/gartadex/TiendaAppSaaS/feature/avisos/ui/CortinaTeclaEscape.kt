package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Con `KEY_DOWN + Key.Escape` cierra la cortina y devuelve `true` para que el evento
 * no se propague; cualquier otra tecla devuelve `false`.
 */
internal class CortinaTeclaEscape(private val onCerrar: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only KeyDown matches, so the KeyUp of the same Escape press returns false and
        // propagates.
        return if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) {
            onCerrar()
            true
        } else {
            false
        }
    }
}
