package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import kotlinx.coroutines.flow.update

/** Aplica el detalle recibido al estado, solo si el ticket sigue vigente. */
internal class FuentesViewModelCargarDetalle(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke(d: FuenteDineroResponse) {
        if (ticket != viewModel.detalleGeneracion) return
        viewModel._uiState.update {
            // Only detalle is replaced; unlike the editor path, formState and cargandoDetalle stay
            // unchanged.
            it.copy(
                detalle = d,
            )
        }
    }
}
