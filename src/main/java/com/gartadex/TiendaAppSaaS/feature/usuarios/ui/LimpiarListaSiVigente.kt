/*
 * Turns off isLoadingLista only for the ticket that matches listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlinx.coroutines.flow.update

internal fun UsuariosViewModel.limpiarListaSiVigente(ticket: Int) {
    if (ticket == listaGeneracion) {
        _uiState.update { it.copy(isLoadingLista = false) }
    }
}
