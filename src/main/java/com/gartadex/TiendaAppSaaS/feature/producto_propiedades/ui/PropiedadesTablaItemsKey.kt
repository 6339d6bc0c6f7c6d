/*
 * Turns an (index, item) key function into an index-only lazy-list key lambda by looking up the
 * item at that index.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

class PropiedadesTablaItemsKey(
    private val key: (Int, PropiedadProductoResponse) -> Any,
    private val items: List<PropiedadProductoResponse>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
