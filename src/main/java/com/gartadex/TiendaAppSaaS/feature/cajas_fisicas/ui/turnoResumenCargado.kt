/*
 * Stores a loaded shift closing summary in turno.resumen.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse

import kotlinx.coroutines.flow.update

internal fun CajasFisicasViewModel.turnoResumenCargado(
    ticket: Int,
    r: ResumenCierreTurnoResponse,
) {
    // Only the latest turno load may write, so a response with an older ticket is discarded.
    if (ticket != turnoGeneracion) return
    _uiState.update {
        it.copy(turno = it.turno?.copy(resumen = r))
    }
}
