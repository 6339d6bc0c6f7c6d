package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

/**
 * Devuelve el key del ítem en la posición indicada.
 */
class ComprasItemKey(
    private val key: (Int, CompraResumenResponse) -> Any,
    private val items: List<CompraResumenResponse>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; the key gets both the index
     * and the item.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
