package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteSelectorItemType(
    private val items: List<FuenteDineroComboResponse>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing keeps the range check, so an index outside items throws.
        items[index]
        // Todas las filas comparten el mismo tipo de contenido
        return null
    }

}
