package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import kotlinx.coroutines.flow.update

/**
 *  Aplica el detalle cargado si el ticket sigue siendo la generación vigente.
 */
internal class CargarDetalleActualizacion(
    private val ticket: Int,
    private val viewModel: ProveedorViewModel,
) {

    suspend operator fun invoke(d: ProveedorDetalleResponse) {
        // A stale ticket means a newer load has started, so this older response must not overwrite
        // its detail.
        if (ticket == viewModel.detalleGeneracion) {
            viewModel._uiState.update { it.copy(detalle = d) }
        }
    }
}
