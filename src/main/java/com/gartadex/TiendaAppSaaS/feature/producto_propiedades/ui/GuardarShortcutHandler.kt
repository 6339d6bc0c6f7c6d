/*
 * Maps a key event to the form's save action. Ctrl or Meta plus S calls onGuardar on the shared
 * callbacks only when the form is valid and not blocked.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Ctrl/⌘+S guarda si el formulario es válido y no está bloqueado; el atajo
 * se consume en cualquier caso.
 */
internal class GuardarShortcutHandler(
    private val valido: Boolean,
    private val bloqueado: Boolean,
    private val callbacks: PropiedadFormCallbacks
) : (KeyEvent) -> Boolean {
    override fun invoke(key: KeyEvent): Boolean {
        // Matching only KeyDown means one press saves once, not again when the key is released.
        if (key.type == KeyEventType.KeyDown &&
            key.key == Key.S &&
            (key.isCtrlPressed || key.isMetaPressed)
        ) {
            if (valido && !bloqueado) callbacks.onGuardar()
            return true
        }
        // Returning false leaves every other key for the focused field or outer handlers.
        return false
    }
}
