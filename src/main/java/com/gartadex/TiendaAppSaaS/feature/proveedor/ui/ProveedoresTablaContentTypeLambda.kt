package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse

class ProveedoresTablaContentTypeLambda(
    private val items: List<ProveedorResumenResponse>
) : (Int) -> Any? {
    /**
     * The element read still throws for an index outside items.
     */
    override fun invoke(it: Int): Any? {
        // Se accede al elemento, pero las filas no declaran tipo de contenido
        items[it]
        return null
    }
}
