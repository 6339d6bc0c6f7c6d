/*
 * Clears the purchases loading flag, but only when the ticket still matches comprasGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import kotlinx.coroutines.flow.update

internal fun ProveedorViewModel.limpiarCompras(ticket: Int) {
    if (ticket != comprasGeneracion) return
    _uiState.update {
        it.copy(
            isComprasLoading = false,
        )
    }
}
