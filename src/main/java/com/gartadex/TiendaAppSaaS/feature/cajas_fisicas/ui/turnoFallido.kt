/*
 * Stores a failed shift-detail load as the turno error, unless the ticket no longer matches
 * turnoGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal fun CajasFisicasViewModel.turnoFallido(
    ticket: Int,
    e: BackendException,
) {
    if (ticket != turnoGeneracion) return
    _uiState.update {
        // Blank messages get a fixed fallback text, and a null turno stays null.
        it.copy(
            turno =
                it.turno?.copy(
                    error = e.mensaje.ifBlank { "No se pudo cargar el detalle del turno." },
                ),
        )
    }
}
