package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse

/** Tipo de contenido uniforme: todas las filas son el mismo composable. */
class BodegasItemContentTypeFn(
    private val items: List<BodegaResumenResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null returns.
        items[index]
        return null
    }
}
