/*
 * Routes key presses in a selector over a filtered option list: Down and Up move a shared
 * highlighted index, Enter reports the highlighted option's id, and other keys are not consumed.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Teclado del diálogo selector: flechas mueven la opción resaltada y Enter elige la resaltada.
 */
private class SelectorKeyHandler(
    private val filtradas: List<OpcionSelector>,
    private val resaltada: MutableState<Int>,
    private val onElegir: (Long) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                // Clamped to the last index: with 3 options at index 2, Down stays at 2.
                if (filtradas.isNotEmpty()) resaltada.value = (resaltada.value + 1).coerceAtMost(filtradas.lastIndex)
                true
            }
            Key.DirectionUp -> {
                resaltada.value = (resaltada.value - 1).coerceAtLeast(0)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                // An out-of-range index, as on an empty list, picks nothing but still consumes
                // Enter.
                filtradas.getOrNull(resaltada.value)?.let { onElegir(it.id) }
                true
            }
            else -> false
        }
    }
}
