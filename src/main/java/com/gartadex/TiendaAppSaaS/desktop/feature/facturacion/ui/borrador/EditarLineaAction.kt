/*
 * Forwards a single line edit of the draft sale to the sale repository, keyed by the captured sale
 * id and line id; it changes no UI state and any failure reaches the caller.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarLineaVentaRequest

// Operación remota de editarLinea: actualiza una línea del borrador.
internal class EditarLineaAction(
    private val st: VentaBorradorUiState,
    private val linea: LineaBorradorUiModel,
    private val request: ActualizarLineaVentaRequest,
    private val viewModel: VentaBorradorViewModel
) {
    suspend operator fun invoke() {
        viewModel.ventaRepository.editarLinea(st.ventaId, linea.id, request)
    }
}
