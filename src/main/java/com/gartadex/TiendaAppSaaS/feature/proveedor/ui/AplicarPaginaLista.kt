/*
 * Commits a fetched supplier list page to the UI state, together with the query that produced it.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta

import kotlin.Pair

import kotlinx.coroutines.flow.update

private fun ProveedorViewModel.aplicarPaginaLista(
    ticket: Int,
    consulta: Pair<ProveedorFiltroConsulta, Int>,
    pagina: PageResponse<ProveedorResumenResponse>,
) {
    // A page is applied only while its ticket still equals listaGeneracion; older responses are
    // discarded.
    if (ticket != listaGeneracion) return
    _uiState.update {
        // Storing listaConsulta next to the page records which filter-and-number pair the page
        // belongs to.
        it.copy(
            page = pagina,
            listaConsulta = consulta,
            listaCargada = true,
        )
    }
}
