/*
 * Keyboard handler for the filtered source list: arrow keys move the shared focus index and Enter
 * selects the focused item. Only key-down events are handled, and returning true marks the key as
 * consumed.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteSelectorKeyHandler(
    private val filtradas: List<FuenteDineroComboResponse>,
    private val foco: MutableState<Int>,
    private val onSelect: (FuenteDineroComboResponse) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                // Without this check, lastIndex is -1 on an empty list and focus would become -1.
                if (filtradas.isNotEmpty()) {
                    foco.value = (foco.value + 1).coerceAtMost(filtradas.lastIndex)
                }
                true
            }
            Key.DirectionUp -> {
                foco.value = (foco.value - 1).coerceAtLeast(0)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                // A focus index outside the list selects nothing, but the key is still consumed.
                filtradas.getOrNull(foco.value)?.let(onSelect)
                true
            }
            else -> false
        }
    }
}
