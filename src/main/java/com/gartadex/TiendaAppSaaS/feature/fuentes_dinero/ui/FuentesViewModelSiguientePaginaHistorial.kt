package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import kotlinx.coroutines.flow.update

/**
 * Anexa la página pedida saltándose los ids ya presentes y descarta la respuesta si
 * ya hay otra corrida más nueva.
 */
internal fun FuentesViewModel.siguientePaginaHistorial(
    ticket: Int,
    page: PageResponse<MovimientoFuenteResponse>
) {
    // A stale response must not append to a list that a newer run has reset.
    if (ticket != historialGeneracion) return

    _uiState.update {
        // Page rows whose id is already listed are dropped. For example, ids {1,2,3} plus page
        // [3,4] gives [1,2,3,4].
        val yaCargados = it.historial.movimientos.map { m -> m.id }.toSet()
        it.copy(
            historial = it.historial.copy(
                movimientos = it.historial.movimientos + page.content.filterNot { m -> m.id in yaCargados },
                totalElementos = page.totalElements,
                pagina = page.number,
                ultimaPagina = page.last
            )
        )
    }
}
