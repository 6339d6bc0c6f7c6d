package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal

/**
 * Contenido de cada ítem de un `itemsIndexed`: muestra el producto en [FilaProducto]
 * con su estado de foco y de selección, y un `onSelect` memoizado que sincroniza el
 * foco y delega en el del padre.
 */
internal class ItemProductoLista(
    private val items: List<ProductoConPresentacionesLocal>,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onSelect: (ProductoConPresentacionesLocal) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must index this same list; an out-of-range idx throws.
        val item = items[idx]
        // Reading foco.value here recomposes the row when keyboard focus moves.
        val enFoco = idx == foco.value
        // A null selectedId marks no row as being in the ticket.
        val enTicket = selectedId != null && item.producto.id == selectedId
        // onSelect recordado mientras no cambien foco, índice, onSelect ni ítem.
        val onSelectLocal = remember(foco, idx, onSelect, item) {
            SeleccionarProducto(idx, onSelect, item, foco)
        }
        FilaProducto(item, enFoco, enTicket, onSelectLocal)
    }
}
