/*
 * Clears the list loading flag only when the ticket still equals listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import kotlinx.coroutines.flow.update

internal fun TransferenciasViewModel.limpiarLista(ticket: Int) {
    if (ticket != listaGeneracion) return
    _uiState.update { it.copy(cargandoLista = false) }
}
