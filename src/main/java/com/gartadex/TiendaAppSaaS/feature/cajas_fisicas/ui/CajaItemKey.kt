package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse

/**
 * Clave de fila: aplica [key] al índice y al elemento en esa posición.
 */
internal class CajaItemKey(
    private val key: (Int, CajaFisicaListResponse) -> Any,
    private val items: List<CajaFisicaListResponse>
) : ((Int) -> Any) {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs, so items must be
     * the list LazyColumn shows.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
