/*
 * Gives each list index a content type by reading items[index], which throws for an out-of-range
 * index, then returning null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

/**
 * ContentType de cada ítem: siempre null.
 */
class ComprasItemContentType(
    private val items: List<CompraResumenResponse>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
