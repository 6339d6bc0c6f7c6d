/*
 * Clears cargandoDetalle only while ticket still equals detalleGeneracion, so a stale load cannot
 * clear a newer one's flag.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import kotlinx.coroutines.flow.update

private fun TransferenciasViewModel.finalizarCargaDetalle(ticket: Int) {
    if (ticket == detalleGeneracion) {
        _uiState.update { it.copy(cargandoDetalle = false) }
    }
}
