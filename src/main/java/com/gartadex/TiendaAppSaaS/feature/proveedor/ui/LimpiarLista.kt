/*
 * Clears the list loading flag, but only when the ticket still matches listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import kotlinx.coroutines.flow.update

private fun ProveedorViewModel.limpiarLista(ticket: Int) {
    if (ticket != listaGeneracion) return
    _uiState.update {
        it.copy(
            isLoading = false,
        )
    }
}
