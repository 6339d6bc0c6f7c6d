/*
 * Applies a successful barcode lookup: while the ticket is still current, it stores the sale
 * detail as a summary row, labels it, ends the tracking flag and clears any earlier error or retry
 * state.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.buscarPorCodigoBarras]. */
internal suspend fun buscarPorCodigoBarrasExito(ticket: Int, viewModel: VentasViewModel, detalle: VentaDetalleResponse) {
                if (ticket != viewModel.escaneoGeneracion) return
                // The label falls back to "Venta #" plus numeroInterno when numeroDocumento is
                // null, so 42 gives "Venta #42". toResumen is called with the view model as its
                // receiver.
                viewModel._uiState.update { s ->
                    s.copy(
                        escaneoReferencia = detalle.numeroDocumento ?: "Venta #${detalle.numeroInterno}",
                        escaneoRastreando = false,
                        escaneoFila = with(viewModel) { detalle.toResumen() },
                        escaneoSinResultado = null,
                        escaneoReintentable = false
                    )
                }
            
}
