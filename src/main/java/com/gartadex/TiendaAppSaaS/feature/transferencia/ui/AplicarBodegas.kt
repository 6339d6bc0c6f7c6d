package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import kotlinx.coroutines.flow.update

/**
 * Guarda las bodegas cargadas si su ticket sigue siendo el vigente.
 */
internal fun TransferenciasViewModel.aplicarBodegas(ticket: Int, lista: List<BodegaResumenResponse>) {
    if (ticket != bodegasGeneracion) return
    // Replaces the whole list; an empty list leaves no bodegas available.
    _uiState.update { it.copy(bodegasDisponibles = lista) }
}
