/*
 * Handles keyboard shortcuts and returns true only when it consumes a key-down event pressed with
 * Ctrl or Meta. The shared editor flag picks the action: P prints only outside editor mode, and S
 * saves the template only inside it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CredencialDisenadorKeyHandler(
    private val viewModel: CredencialDisenadorViewModel,
    private val editorDelegate: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events and keys pressed without a modifier return false unconsumed, so ordinary
        // typing reaches other handlers.
        if (event.type != KeyEventType.KeyDown || (!event.isCtrlPressed && !event.isMetaPressed)) return false
        return when {
            event.key == Key.P && !editorDelegate.value -> {
                viewModel.imprimir()
                true
            }
            event.key == Key.S && editorDelegate.value -> {
                viewModel.guardarPlantilla()
                true
            }
            else -> false
        }
    }
}
