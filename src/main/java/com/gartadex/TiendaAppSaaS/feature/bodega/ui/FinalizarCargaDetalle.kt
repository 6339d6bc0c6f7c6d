package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import kotlinx.coroutines.flow.update

/** Finishes a detail load only when the request is still current. */
internal fun BodegasViewModel.finalizarCargaDetalle(ticketDetalle: Int) {
    // Leaves cargandoDetalle untouched when a newer detail request replaced this one.
    if (ticketDetalle == detalleGeneracion) {
        _uiState.update { it.copy(cargandoDetalle = false) }
    }
}
