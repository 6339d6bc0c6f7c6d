package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import kotlinx.coroutines.flow.update

/** Applies a detail only when the request is still current. */
internal fun BodegasViewModel.aplicarDetalleCargado(
    ticketDetalle: Int,
    d: BodegaDetalleResponse,
) {
    // Checked against detalleGeneracion, so detail requests go stale independently of list
    // requests.
    if (ticketDetalle == detalleGeneracion) _uiState.update { it.copy(detalle = d) }
}
