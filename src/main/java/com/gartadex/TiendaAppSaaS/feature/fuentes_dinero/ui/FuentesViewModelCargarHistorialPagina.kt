package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import kotlinx.coroutines.flow.update

/**
 * Reemplaza los movimientos del historial con la página recibida, lo marca como
 * cargado y descarta la respuesta si ya hay otra corrida más nueva.
 */
internal fun FuentesViewModel.cargarHistorialPagina(
    ticket: Int,
    page: PageResponse<MovimientoFuenteResponse>
) {
    // A newer history run has started, so this stale page must not overwrite its results.
    if (ticket != historialGeneracion) return

    // Replaces the list outright, unlike siguientePaginaHistorial, which appends.
    _uiState.update {
        it.copy(
            historial = it.historial.copy(
                movimientos = page.content,
                totalElementos = page.totalElements,
                pagina = page.number,
                ultimaPagina = page.last,
                cargado = true
            )
        )
    }
}
