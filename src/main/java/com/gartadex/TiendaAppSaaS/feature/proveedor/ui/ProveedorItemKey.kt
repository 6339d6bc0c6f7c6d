package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/**
 * Calcula la key del item en la posición dada.
 */
class ProveedorItemKey(
    private val key: (Int, ProveedorSelectorResponse) -> Any,
    private val items: List<ProveedorSelectorResponse>,
) : (Int) -> Any {
    /**
     * Lazy list keys must be unique. items[index] throws for an index outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
