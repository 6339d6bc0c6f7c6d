/*
 * Applies a loaded transfer detail to the UI state only if its ticket is current, then loads that
 * detail's product thumbnails.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import kotlinx.coroutines.flow.update

internal fun TransferenciasViewModel.aplicarDetalle(ticket: Int, d: TransferenciaDetalleResponse) {
    // A stale ticket returns here, so thumbnails are not requested either.
    if (ticket != detalleGeneracion) return
    _uiState.update {
        it.copy(
            transferenciaDetalle = d
        )
    }
    cargarThumbs(d.items.map { item -> item.productoId })
}
