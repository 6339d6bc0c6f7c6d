/*
 * Decides whether a key event on the POS form panel is consumed, returning true to stop it from
 * being passed on. Only key-down events count; key-up and other event types always return false.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class PosFormPanelKeyHandler(
    private val isSubmitting: Boolean,
    private val accionHabilitada: Boolean,
    private val onAccion: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type != KeyEventType.KeyDown) return false
        return when {
            // Escape is swallowed only while isSubmitting is true; at any other time it falls
            // through to false.
            e.key == Key.Escape && isSubmitting -> true
            e.key == Key.S && (e.isCtrlPressed || e.isMetaPressed) -> {
                // Ctrl+S or Meta+S is always consumed, even when isSubmitting is true or
                // accionHabilitada is false; in those cases onAccion is simply skipped.
                if (!isSubmitting && accionHabilitada) onAccion()
                true
            }
            else -> false
        }
    }
}
