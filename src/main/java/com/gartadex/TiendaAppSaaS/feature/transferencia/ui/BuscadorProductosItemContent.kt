/*
 * Draws one product row of the search list per index: it takes the product at that index, looks up
 * its thumbnail by productoId, marks the row focused when the index equals foco's value, and hands
 * clicks to onElegirProducto.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.FilaProductoTransferencia
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

private class BuscadorProductosItemContent(
    private val items: List<TransProductoUi>,
    private val state: TransferenciasUiState,
    private val callbacks: TransferenciaFormCallbacks,
    private val foco: MutableState<Int>,
) : (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list must take its size from this same items.
        val producto = items[index]
        val thumb = state.thumbs[producto.productoId]
        FilaProductoTransferencia(
            producto = producto,
            thumbPath = thumb,
            // Marca la fila que tiene el foco.
            focused = index == foco.value,
            onClick = { callbacks.onElegirProducto(producto) },
        )
    }
}
