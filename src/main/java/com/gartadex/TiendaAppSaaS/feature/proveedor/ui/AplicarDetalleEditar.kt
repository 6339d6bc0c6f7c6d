/*
 * Applies a loaded supplier detail to the UI state for editing, after a ticket check.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse

import kotlinx.coroutines.flow.update

private fun ProveedorViewModel.aplicarDetalleEditar(ticket: Int, d: ProveedorDetalleResponse) {
    // A mismatched ticket is a stale reply and is ignored.
    if (ticket != detalleGeneracion) return
    _uiState.update {
        // The form is rebuilt from the response, replacing any values it held before.
        it.copy(
            detalle = d,
            form = d.toFormState(),
            isLoadingEdicion = false,
        )
    }
}
