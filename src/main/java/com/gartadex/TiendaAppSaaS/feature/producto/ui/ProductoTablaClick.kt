package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Acción de clic [ProductoTablaClick] de una fila de la tabla de productos.
 * Guarda el índice enfocado, pide el foco de la tabla y notifica el clic.
 *
 * @param index Índice de la fila.
 * @param item Producto de la fila.
 * @param foco Estado con el índice de la fila enfocada.
 * @param focoTabla Solicitante de foco de la tabla.
 */
internal class ProductoTablaClick(
    private val index: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (ProductoListadoUiResponse) -> Unit,
    private val item: ProductoListadoUiResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester
) : () -> Unit {
    /**
     * The focused index is stored before the callback runs, so the row already shows as focused
     * inside onItemClick.
     */
    override fun invoke() {
        foco.value = index
        // Any exception from requestFocus, such as a requester not attached to a node, is dropped,
        // so onItemClick still runs.
        runCatching { focoTabla.requestFocus() }
        onItemClick(item)
    }
}
