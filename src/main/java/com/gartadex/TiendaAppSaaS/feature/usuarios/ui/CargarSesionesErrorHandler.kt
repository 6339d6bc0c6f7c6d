/*
 * Writes a session-load failure into the view model's UI state, unless a newer load has started
 * since this handler's ticket was taken.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

internal class CargarSesionesErrorHandler(
    private val viewModel: UsuariosViewModel,
    private val ticket: Int,
) {
    operator fun invoke(e: BackendException) {
        // A mismatched ticket means a later load owns the state, so this stale error is dropped.
        if (ticket != viewModel.sesionesGeneracion) {
            return
        }
        viewModel._uiState.update {
            // A blank backend message is replaced by a fixed fallback text.
            it.copy(error = e.mensaje.ifBlank { "No se pudieron cargar las sesiones" })
        }
    }
}
