package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update

/**
 * Apaga el indicador de carga del historial si la corrida sigue vigente.
 */
internal fun FuentesViewModel.cargarHistorialFinalizado(ticket: Int) {
    // A stale run must not hide the progress of a newer load.
    if (ticket != historialGeneracion) return

    _uiState.update {
        it.copy(
            historial = it.historial.copy(cargando = false)
        )
    }
}
