package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import kotlinx.coroutines.flow.update

/**
 * Aplica el detalle cargado al estado y rellena el formulario, solo si el ticket es el más reciente.
 */
internal class FuentesViewModelAbrirEditarDetalle(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke(d: FuenteDineroResponse) {
        // A stale response returns here without touching state, so it cannot overwrite the form of
        // a later selection.
        if (ticket != viewModel.detalleGeneracion) return
        viewModel._uiState.update {
            // The form is rebuilt from the response, replacing whatever formState held.
            it.copy(
                detalle = d,
                formState = d.toFormState(),
                cargandoDetalle = false,
            )
        }
    }
}
