package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import kotlinx.coroutines.flow.update

/**
 *  Quita el indicador de carga del detalle si el ticket sigue siendo la generación vigente.
 */
internal class CargarDetalleLimpieza(
    private val ticket: Int,
    private val viewModel: ProveedorViewModel,
) {

    suspend operator fun invoke() {
        // Only the current generation clears the flag, so a superseded load cannot hide a newer
        // load's indicator.
        if (ticket == viewModel.detalleGeneracion) {
            viewModel._uiState.update { it.copy(isDetalleLoading = false) }
        }
    }
}
