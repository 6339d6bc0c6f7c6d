package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse

import kotlinx.coroutines.flow.update

/** Descarta la respuesta si ya se lanzó una carga de turno más reciente. */
internal fun CajasFisicasViewModel.turnoCargado(
    ticket: Int,
    a: AperturaCajaResponse,
) {
    if (ticket != turnoGeneracion) return
    // When turno is null the safe call leaves state unchanged, so the response is dropped.
    _uiState.update { it.copy(turno = it.turno?.copy(apertura = a)) }
}
