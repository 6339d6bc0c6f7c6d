/*
 * Records a failure to load supplier detail and ends the detail loading state.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

private fun ProveedorViewModel.aplicarErrorDetalle(ticket: Int, e: BackendException) {
    // Replies whose ticket no longer matches are ignored.
    if (ticket != detalleGeneracion) return
    _uiState.update {
        // A blank backend message falls back to a fixed Spanish text, so the error is never empty.
        it.copy(
            isDetalleLoading = false,
            detalleError = e.mensaje.ifBlank { "No se pudo cargar el proveedor" },
        )
    }
}
