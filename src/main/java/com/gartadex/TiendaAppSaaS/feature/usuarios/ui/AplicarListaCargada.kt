/*
 * Publishes a loaded user list to the UI state when its ticket still matches listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

import kotlinx.coroutines.flow.update

// ── Funciones auxiliares ──────────────────────────────────────────────────

internal fun UsuariosViewModel.aplicarListaCargada(
    ticket: Int,
    lista: List<UsuarioResumenResponse>
) {
    if (ticket == listaGeneracion) {
        _uiState.update {
            // copy keeps every other field, and an empty list still counts as loaded.
            it.copy(
                usuarios     = lista,
                hasLoaded    = true
            )
        }
    }
}
