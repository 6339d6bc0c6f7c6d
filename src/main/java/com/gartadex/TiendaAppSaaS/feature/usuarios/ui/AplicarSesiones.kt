/*
 * Unpacks a pair of active sessions and session history, then publishes both in one state update
 * guarded by sesionesGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse

import kotlinx.coroutines.flow.update

internal fun UsuariosViewModel.aplicarSesiones(
    ticket: Int,
    pair: Pair<List<SesionActivaResponse>, List<SesionHistorialResponse>>
) {
    val (activas, historial) = pair
    // Both lists and sesionesHasLoaded change in one copy, and a mismatched ticket discards the
    // whole pair.
    if (ticket == sesionesGeneracion) {
        _uiState.update {
            it.copy(
                sesionesActivas        = activas,
                historial              = historial,
                sesionesHasLoaded      = true
            )
        }
    }
}
