package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal

/**
 * Manejador de teclas del selector de producto: ↑/↓ mueven el foco sobre la lista
 * (acotado a sus extremos) y Enter elige el producto enfocado. Devuelve true
 * cuando consume la tecla; false en cualquier otra.
 *
 * [items] es la lista sobre la que mueve el foco, [onSelect] recibe el producto
 * elegido y [foco] es el índice resaltado, compartido con las filas.
 */
internal class TeclaSelectorProducto(
    private val items: List<ProductoConPresentacionesLocal>,
    private val onSelect: (ProductoConPresentacionesLocal) -> Unit,
    private val foco: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is handled, so the matching KeyUp returns false and each press moves the
        // focus once.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                // Guarded because lastIndex is -1 on an empty list; with 5 items, focus 4 stays at
                // 4.
                if (items.isNotEmpty()) foco.value = (foco.value + 1).coerceAtMost(items.lastIndex)
                true
            }
            Key.DirectionUp -> {
                // Not tied to the list size, so Up is consumed even on an empty list and focus
                // never drops below 0.
                foco.value = (foco.value - 1).coerceAtLeast(0)
                true
            }
            // Enter is consumed even when the focus points at no item, such as on an empty list.
            Key.Enter, Key.NumPadEnter ->
                items.getOrNull(foco.value)?.let { onSelect(it) }.let { true }
            else -> false
        }
    }
}
