/*
 * Writes a fetched purchases page into the UI state and flags purchases as loaded.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

import kotlinx.coroutines.flow.update

internal fun ProveedorViewModel.aplicarComprasPagina(
    ticket: Int,
    pg: PageResponse<CompraResumenResponse>,
) {
    // A ticket that differs from comprasGeneracion marks a stale response, which is dropped so it
    // cannot overwrite newer data.
    if (ticket != comprasGeneracion) return
    _uiState.update {
        it.copy(
            comprasPage = pg,
            comprasCargadas = true,
        )
    }
}
