/*
 * Clears the warehouse loading flag, unless the ticket no longer matches bodegasGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import kotlinx.coroutines.flow.update

internal fun TransferenciasViewModel.limpiarBodegas(ticket: Int) {
    if (ticket != bodegasGeneracion) return
    _uiState.update { it.copy(cargandoBodegas = false) }
}
