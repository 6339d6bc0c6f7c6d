/*
 * Calls onCerrar when Escape goes down and returns true; any other key or event type returns
 * false.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class DetalleAlertaOverlayEscape(private val onCerrar: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        // Only KeyDown matches, so the Escape release that follows does not close again.
        if (evento.type == KeyEventType.KeyDown && evento.key == Key.Escape) {
            onCerrar()
            return true
        }
        return false
    }
}
