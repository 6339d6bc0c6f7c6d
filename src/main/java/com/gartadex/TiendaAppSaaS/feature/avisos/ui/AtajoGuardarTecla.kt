/*
 * Handles key events for the aviso editor and triggers onGuardar on Ctrl or Meta plus Enter;
 * isSubmitting is fixed at construction, so a new instance is needed when it changes.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Ctrl/Cmd + Enter guarda el aviso; el evento se consume aunque ya se esté enviando
internal class AtajoGuardarTecla(
    private val isSubmitting: Boolean,
    private val onGuardar: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown matches; the matching KeyUp returns false and passes on.
        val guardar = keyEvent.type == KeyEventType.KeyDown &&
                keyEvent.key == Key.Enter &&
                (keyEvent.isCtrlPressed || keyEvent.isMetaPressed)
        if (guardar && !isSubmitting) {
            onGuardar()
        }
        // True marks the event as handled, even when onGuardar was skipped.
        return guardar
    }
}
