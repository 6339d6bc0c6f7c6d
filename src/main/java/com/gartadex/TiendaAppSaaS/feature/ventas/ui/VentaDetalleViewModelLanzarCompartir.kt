/*
 * Prepares a sale's share document through CompartirDocumentosVenta and stores the outcome in
 * VentaDetalleViewModel's UI state. Once preparar returns, generandoCompartir is cleared on both
 * paths, but the result is stored only if the state still shows the requested ventaId.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import kotlinx.coroutines.flow.update

internal suspend fun VentaDetalleViewModel.lanzarCompartirSuspend(
    servicio: CompartirDocumentosVenta,
    det: VentaDetalleResponse,
    contenido: ContenidoDocumentoVenta,
    ventaId: Long?,
) {
    val resultado = servicio.preparar(
        venta = det,
        contenido = contenido,
    )
    // The user moved to another sale meanwhile: only clear the busy flag.
    if (_uiState.value.ventaId != ventaId) {
        _uiState.update {
            it.copy(
                generandoCompartir = false,
            )
        }
        return
    }
    // On success compartir gets the value and errorCompartir stays null, and on failure the
    // reverse, falling back to a fixed message when the exception has no message.
    _uiState.update {
        it.copy(
            generandoCompartir = false,
            compartir = resultado.getOrNull(),
            errorCompartir = resultado.exceptionOrNull()?.let { ex ->
                ex.message ?: "No se pudo generar el comprobante"
            },
        )
    }
}
