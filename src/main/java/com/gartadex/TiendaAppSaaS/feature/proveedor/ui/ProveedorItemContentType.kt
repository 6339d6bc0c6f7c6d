/*
 * Supplies the content type for each list position, and the answer is always null.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/** Los items no tienen tipo de contenido. */
class ProveedorItemContentType(
    private val items: List<ProveedorSelectorResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for a position outside items.
        items[index]
        return null
    }
}
