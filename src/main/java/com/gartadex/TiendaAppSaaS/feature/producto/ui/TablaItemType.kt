package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Tipo de contenido [TablaItemType] de cada fila de la tabla; siempre `null`.
 */
class TablaItemType(
    private val items: List<ProductoListadoUiResponse>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
            // Reading items[index] only checks bounds. An out-of-range index throws before null is
            // returned.
            items[index]
            return null
    }
}
