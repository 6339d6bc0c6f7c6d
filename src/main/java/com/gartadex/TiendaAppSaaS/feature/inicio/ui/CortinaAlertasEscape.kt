/*
 * Closes through onCerrar when Escape is pressed, for any place that accepts a (KeyEvent) ->
 * Boolean handler.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CortinaAlertasEscape(private val onCerrar: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        // Only KeyDown matches, so releasing Escape returns false and cannot close a second time.
        if (evento.type == KeyEventType.KeyDown && evento.key == Key.Escape) {
            onCerrar()
            return true
        }
        return false
    }
}
