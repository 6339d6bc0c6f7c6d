package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

/**
 * Teclado del editor de etiquetas: Enter o Enter del teclado numérico agrega la etiqueta.
 */
private class EtiquetasEnterHandler(
    private val agregar: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown adds, so one press adds one tag; key-up and other keys return false and are
        // not consumed.
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            agregar()
            return true
        }
        return false
    }
}
