/*
 * Handles Escape for the detail panel: on key down it runs onCerrar and reports the event as
 * handled.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class DetalleAlertaPanelEscape(private val onCerrar: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        // Every other key and every KeyUp returns false without calling onCerrar.
        if (evento.type == KeyEventType.KeyDown && evento.key == Key.Escape) {
            onCerrar()
            return true
        }
        return false
    }
}
