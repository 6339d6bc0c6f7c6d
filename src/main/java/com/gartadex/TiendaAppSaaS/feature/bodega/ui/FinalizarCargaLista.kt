package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import kotlinx.coroutines.flow.update

/** Finishes a list load only for the current generation. */
internal fun BodegasViewModel.finalizarCargaLista(ticket: Int) {
    // A stale request must not clear a newer load's cargandoLista flag.
    if (ticket == listaGeneracion) {
        _uiState.update { it.copy(cargandoLista = false) }
    }
}
