package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Commit rápido sin mouse dentro de los diálogos:
 * Ctrl+Enter o ⌘+Enter confirma el diálogo, salvo mientras se está guardando
 * o si la confirmación no está habilitada. El atajo se consume siempre
 * (devuelve true); cualquier otra tecla se deja pasar.
 */
internal class DialogoRapidoEnterHandler(
    private val guardando: Boolean,
    private val habilitado: Boolean,
    private val onConfirmar: () -> Unit
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown matches, so one press confirms once; the KeyUp that follows returns false.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown &&
            event.key == Key.Enter &&
            (event.isCtrlPressed || event.isMetaPressed)
        ) {
            // While saving or disabled the shortcut is still consumed, so it never reaches the
            // text field.
            if (!guardando && habilitado) onConfirmar()
            true
        } else {
            false
        }
}
