package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Acción de clic ([ProductoGaleriaClick]) de un producto en la galería.
 * Guarda el índice enfocado, pide el foco de la grilla y notifica el clic.
 */
internal class ProductoGaleriaClick(
    private val index: Int,
    private val scope: LazyGridItemScope,
    private val onItemClick: (ProductoListadoUiResponse) -> Unit,
    private val item: ProductoListadoUiResponse,
    private val foco: MutableState<Int>,
    private val focoGrilla: FocusRequester
) : () -> Unit {
    /**
     * Sets the focused index first so the card shows as focused before onItemClick runs.
     */
    override fun invoke() {
            foco.value = index
            // Any exception from requestFocus, such as a requester not yet attached, is dropped,
            // so the click still reaches onItemClick.
            runCatching { focoGrilla.requestFocus() }
            onItemClick(item)
        }
}
