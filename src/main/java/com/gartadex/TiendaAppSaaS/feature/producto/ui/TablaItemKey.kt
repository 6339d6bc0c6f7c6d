package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Clave [TablaItemKey] de cada fila de la tabla, calculada a partir de su índice.
 */
class TablaItemKey(
    private val key: (index: Int, productoListadoUiResponse: ProductoListadoUiResponse) -> Any,
    private val items: List<ProductoListadoUiResponse>
) : (Int) -> Any {
    /**
     * An index outside items throws. Compose lazy lists require the returned keys to be unique
     * across rows.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
