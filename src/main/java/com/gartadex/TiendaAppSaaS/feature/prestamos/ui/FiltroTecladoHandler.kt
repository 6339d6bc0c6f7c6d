/*
 * Drives keyboard navigation over the filtered counterpart list: the arrow keys move the shared
 * foco index and Enter selects the item at it. Key-up events and other keys return false.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

private class FiltroTecladoHandler(
    private val filtradas: List<ContraparteUiModel>,
    private val onSeleccionar: (ContraparteUiModel) -> Unit,
    private val foco: MutableState<Int>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                // Clamped to lastIndex, so with 3 items foco 2 stays 2; an empty list leaves foco
                // untouched.
                if (filtradas.isNotEmpty()) foco.value =
                    (foco.value + 1).coerceAtMost(filtradas.lastIndex)
                true
            }

            Key.DirectionUp -> {
                // No emptiness check is needed here because it only floors at 0.
                foco.value = (foco.value - 1).coerceAtLeast(0)
                true
            }

            Key.Enter, Key.NumPadEnter -> {
                // getOrNull skips selection when foco is out of range, such as foco 0 on an empty
                // list, yet Enter is still consumed.
                filtradas.getOrNull(foco.value)?.let { onSeleccionar(it) }
                true
            }

            else -> false
        }
    }
}
