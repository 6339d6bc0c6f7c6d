/*
 * Clears the list-loading flag, but only for the current list request.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update

/** Marca la carga de lista como terminada. */
internal class FuentesViewModelCargarVacia(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke() {
        // A ticket that no longer matches listaGeneracion returns early, so a superseded request
        // cannot end the current load.
        if (ticket != viewModel.listaGeneracion) return
        viewModel._uiState.update { it.copy(cargandoLista = false) }
    }
}
