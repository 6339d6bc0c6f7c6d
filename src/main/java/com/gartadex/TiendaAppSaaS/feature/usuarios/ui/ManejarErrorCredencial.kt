/*
 * Records a credential load failure in the UI state when the ticket still matches
 * credencialGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal fun UsuariosViewModel.manejarErrorCredencial(
    ticket: Int,
    e: BackendException
) {
    if (ticket == credencialGeneracion) {
        _uiState.update {
            // ifBlank also replaces whitespace-only messages, not just empty ones.
            it.copy(
                // Mensaje por defecto si el backend no envía uno.
                credencialError = e.mensaje.ifBlank { "No se pudo cargar la credencial." }
            )
        }
    }
}
