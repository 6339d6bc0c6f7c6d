package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Span ([GaleriaItemSpan]) de cada elemento de la galería, calculado a partir de su índice.
 */
class GaleriaItemSpan(
    private val span: (LazyGridItemSpanScope.(index: Int, productoListadoUiResponse: ProductoListadoUiResponse) -> GridItemSpan),
    private val items: List<ProductoListadoUiResponse>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The receiver scope goes first because an extension lambda is invoked as a plain function
     * with its receiver as the first argument.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
