/*
 * Turns a key function of index and item into an index-only key lambda by looking up items[it]. An
 * out-of-range index throws.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse

class ProveedoresTablaKeyLambda(
    private val key: (Int, ProveedorResumenResponse) -> Any,
    private val items: List<ProveedorResumenResponse>
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(it, items[it])
}
