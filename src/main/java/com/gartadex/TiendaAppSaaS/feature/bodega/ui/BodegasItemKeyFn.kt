package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse

/** Clave de cada item del `LazyColumn`, obtenida de la función `key` con su índice y su bodega. */
class BodegasItemKeyFn(
    private val key: (Int, Any?) -> Any,
    private val items: List<BodegaResumenResponse>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
