package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

/** Delega errores de carga de lista al manejador interno del ViewModel. */
internal class FuentesViewModelCargarError(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke(e: BackendException) {
        // Errors from a superseded list request are ignored and never reach manejarErrorLista.
        if (ticket != viewModel.listaGeneracion) return
        viewModel.manejarErrorLista(e)
    }
}
