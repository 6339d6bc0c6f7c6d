/*
 * Gives each table row its lazy-list content type by index; the type is always null, so all rows
 * share one type.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

class PropiedadesTablaItemsContentType(
    private val items: List<PropiedadProductoResponse>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
