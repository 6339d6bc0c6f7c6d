/*
 * Draws one row of a lazy list by casting the item at the given index to a lote and passing it to
 * FilaVencimiento, with a highlight flag and a click that opens its product.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse

private class ItemContent(
    private val items: List<Any?>,
    private val state: InventarioUiState,
    private val callbacks: VencimientosCallbacks,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // Any item that is not a VencimientoLoteResponse, null included, makes this cast throw.
        val lote = items[index] as VencimientoLoteResponse
        // The flag is true only when the open ficha has the same productoId; with no ficha it is
        // false.
        FilaVencimiento(
            lote,
            state.ficha?.productoId == lote.productoId,
            { callbacks.onAbrirProducto(lote.productoId, lote.productoNombre) },
        )
    }
}
