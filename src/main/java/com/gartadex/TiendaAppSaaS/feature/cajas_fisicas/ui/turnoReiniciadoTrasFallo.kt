/*
 * Clears turno.isLoadingResumen for the current ticket; a mismatched ticket or null turno changes
 * nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import kotlinx.coroutines.flow.update

internal fun CajasFisicasViewModel.turnoReiniciadoTrasFallo(ticket: Int) {
    if (ticket != turnoGeneracion) return
    _uiState.update {
        it.copy(turno = it.turno?.copy(isLoadingResumen = false))
    }
}
