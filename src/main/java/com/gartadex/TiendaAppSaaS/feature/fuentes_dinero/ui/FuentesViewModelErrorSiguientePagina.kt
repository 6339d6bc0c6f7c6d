package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/**
 * Guarda el mensaje de error del historial, con un texto por defecto si viene vacío,
 * si la corrida sigue vigente.
 */
internal fun FuentesViewModel.errorSiguientePagina(ticket: Int, e: BackendException) {
    if (ticket != historialGeneracion) return

    // A blank backend message falls back to a fixed text, so the error is never empty.
    _uiState.update {
        it.copy(
            historial = it.historial.copy(
                error = e.mensaje.ifBlank { "No se pudo cargar más movimientos" }
            )
        )
    }
}
