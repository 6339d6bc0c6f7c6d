package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update

/**
 * Apaga el indicador de detalle solo si esta corrida sigue siendo la vigente.
 */
internal fun FuentesViewModel.cargarDetalleFinalizado(ticket: Int) {
    // A newer detail load may still be running, so its flag stays on.
    if (ticket != detalleGeneracion) return

    _uiState.update { it.copy(cargandoDetalle = false) }
}
