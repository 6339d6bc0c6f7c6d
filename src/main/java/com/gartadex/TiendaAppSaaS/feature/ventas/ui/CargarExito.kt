/*
 * Stores a loaded page of sale summaries together with the consulta pair that produced it and
 * marks the list as loaded. The result is dropped when its ticket no longer matches
 * listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta
import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.cargar]. */
internal suspend fun cargarExito(
    ticket: Int,
    viewModel: VentasViewModel,
    consulta: Pair<VentaFiltroConsulta, Int>,
    pagina: PageResponse<VentaResumenResponse>
) {
                if (ticket != viewModel.listaGeneracion) return
                viewModel._uiState.update {
                    // Saving listaConsulta in the same update as page records which query the
                    // shown page belongs to.
                    it.copy(page = pagina, listaConsulta = consulta, cargado = true)
                }
            
}
