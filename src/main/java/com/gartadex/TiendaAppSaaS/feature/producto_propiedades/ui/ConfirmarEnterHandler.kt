package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Atajo del diálogo de renombrar opción: Enter (o el Enter del teclado
 * numérico) confirma el nuevo nombre si es válido.
 */
internal class ConfirmarEnterHandler(
    private val valido: Boolean,
    private val onConfirmar: (String) -> Unit,
    private val nuevo: String
) : (KeyEvent) -> Boolean {
    override fun invoke(key: KeyEvent): Boolean {
        // When the name is invalid, Enter is not consumed and passes on to other handlers.
        if (key.type == KeyEventType.KeyDown &&
            (key.key == Key.Enter || key.key == Key.NumPadEnter) &&
            valido
        ) {
            // valido and nuevo are fixed at construction, so the handler must be rebuilt when the
            // text changes.
            onConfirmar(nuevo)
            return true
        }
        return false
    }
}
