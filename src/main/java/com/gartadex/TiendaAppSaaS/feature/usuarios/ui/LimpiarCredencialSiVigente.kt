/*
 * Clears the credential loading flag only when the ticket still equals credencialGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlinx.coroutines.flow.update

internal fun UsuariosViewModel.limpiarCredencialSiVigente(ticket: Int) {
    if (ticket == credencialGeneracion) {
        _uiState.update { it.copy(isLoadingCredencial = false) }
    }
}
