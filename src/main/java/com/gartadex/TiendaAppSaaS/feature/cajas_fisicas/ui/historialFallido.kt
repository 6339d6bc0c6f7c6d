/*
 * Clears the history loading flag on failure, ignoring responses whose ticket no longer matches.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import kotlinx.coroutines.flow.update

internal fun CajasFisicasViewModel.historialFallido(ticket: Int) {
    if (ticket != historialGeneracion) return
    _uiState.update { it.copy(isHistorialLoading = false) }
}
