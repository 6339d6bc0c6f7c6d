/*
 * Turns a key event into a lock request on the shared lock view model, so a key handler can route
 * the shortcut here.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel

// Ctrl+L (Win/Linux) o Meta+L (macOS) bloquea la app; `true` para consumirlo.
internal class AtajoBloqueo(private val bloqueo: BloqueoAppViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only key-down counts, so one press locks once and the key-up is passed on.
        if (e.type != KeyEventType.KeyDown) return false
        // Other held modifiers such as Shift do not stop a match.
        if (e.key == Key.L && (e.isCtrlPressed || e.isMetaPressed)) {
            bloqueo.bloquear()
            return true
        }
        return false
    }
}
