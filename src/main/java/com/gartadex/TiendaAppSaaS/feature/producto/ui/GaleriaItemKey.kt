package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Clave ([GaleriaItemKey]) de cada elemento de la galería, calculada a partir de su índice.
 */
class GaleriaItemKey(
    private val key: (index: Int, productoListadoUiResponse: ProductoListadoUiResponse) -> Any,
    private val items: List<ProductoListadoUiResponse>
) : (Int) -> Any {
    /**
     * An index outside items throws. Compose lazy grids require the returned keys to be unique
     * across items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
