/*
 * Turns key presses into quantity actions, using the caller's shared cantidad state. Left and
 * right arrows step that state through bajar and subir, bounded by minimo. Enter or NumPadEnter
 * passes the current quantity to onAgregar, and Escape calls onDismiss. A true result marks the
 * event as consumed; every other key returns false so the event passes on.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ComboDetalleKeyHandler(
    private val minimo: Double,
    private val onAgregar: (Double) -> Unit,
    private val onDismiss: () -> Unit,
    private val cantidad: MutableState<Double>,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Without this check, the KeyUp of the same press would also match and step the quantity
        // twice.
        if (e.type != KeyEventType.KeyDown) return false
        return when (e.key) {
            Key.DirectionLeft -> {
                cantidad.value = bajar(cantidad.value, minimo)
                true
            }
            Key.DirectionRight -> {
                cantidad.value = subir(cantidad.value, minimo)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                onAgregar(cantidad.value)
                true
            }
            Key.Escape -> {
                onDismiss()
                true
            }
            else -> false
        }
    }
}
