/*
 * Writes a fetched credential into the UI state and marks it as loaded.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse

import kotlinx.coroutines.flow.update

internal fun UsuariosViewModel.aplicarCredencialVigente(
    ticket: Int,
    vigente: CredencialFisicaListResponse
) {
    // A ticket that no longer equals credencialGeneracion is dropped, so an outdated response
    // cannot overwrite newer state.
    if (ticket == credencialGeneracion) {
        _uiState.update {
            it.copy(
                credencialVigente     = vigente,
                credencialVigenteHasLoaded = true
            )
        }
    }
}
