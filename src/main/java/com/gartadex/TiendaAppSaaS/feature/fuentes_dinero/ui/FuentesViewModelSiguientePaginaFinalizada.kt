package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update

/**
 * Apaga el indicador de la página siguiente sin tocar lo ya acumulado.
 */
internal fun FuentesViewModel.siguientePaginaFinalizada(ticket: Int) {
    // A stale run must not clear the flag set by a newer request.
    if (ticket != historialGeneracion) return

    _uiState.update {
        it.copy(
            historial = it.historial.copy(cargandoMas = false)
        )
    }
}
