package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import kotlinx.coroutines.flow.update

/** Apaga el indicador de carga de la lista al terminar su carga, validando ticket vigente. */
internal fun CajasFisicasViewModel.limpiarEstadoLista(ticket: Int) {
    // A stale load finishing must not hide a newer load's indicator.
    if (ticket == listaGeneracion) {
        _uiState.update {
            s -> s.copy(
                isLoading = false
            )
        }
    }
}
