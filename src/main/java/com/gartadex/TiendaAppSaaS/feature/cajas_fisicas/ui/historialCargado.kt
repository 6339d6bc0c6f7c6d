package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse

import kotlinx.coroutines.flow.update

/** Descarta la respuesta si ya se lanzó una carga de historial más reciente. */
internal fun CajasFisicasViewModel.historialCargado(
    ticket: Int,
    lista: List<AperturaCajaResponse>,
) {
    if (ticket != historialGeneracion) return
    // Sets historialCargado even for an empty list, so "no entries" reads differently from "not
    // loaded yet".
    _uiState.update { it.copy(historial = lista, historialCargado = true) }
}
