/*
 * Clears the sessions loading flag when a load ends, but only if the ticket still matches the view
 * model's current sessions generation.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlinx.coroutines.flow.update

internal class CargarSesionesResetHandler(
    private val viewModel: UsuariosViewModel,
    private val ticket: Int,
) {
    operator fun invoke() {
        if (ticket != viewModel.sesionesGeneracion) {
            return
        }
        viewModel._uiState.update {
            it.copy(cargandoSesiones = false)
        }
    }
}
