package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Teclado físico en modo PIN: los dígitos se añaden al código (hasta 15),
 * Retroceso borra el último y Enter desbloquea si hay al menos 6 dígitos.
 * Estas teclas se consumen; el resto no.
 */
internal class TeclaDigitos(
    private val modoTexto: Boolean,
    private val verificando: Boolean,
    private val codigo: String,
    private val onCodigoChange: (String) -> Unit,
    private val onDesbloquear: () -> Unit
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        // Returning false lets the key go on: the text field handles it in text mode, and input is
        // frozen while verifying.
        if (modoTexto || verificando) return false
        if (ev.type != KeyEventType.KeyDown) return false
        // Keys without a character give code point 0, which isDigit rejects.
        val c = ev.utf16CodePoint.toChar()
        return when {
            c.isDigit() -> {
                // A digit past 15 is still consumed but dropped.
                if (codigo.length < 15)
                    onCodigoChange(codigo + c)
                true
            }
            ev.key == Key.Backspace -> {
                // dropLast on an empty code gives an empty code.
                onCodigoChange(codigo.dropLast(1))
                true
            }
            ev.key == Key.Enter || ev.key == Key.NumPadEnter -> {
                // Enter with fewer than 6 digits is consumed and ignored.
                if (codigo.length >= 6) onDesbloquear()
                true
            }
            else -> false
        }
    }
}
