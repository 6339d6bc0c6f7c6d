/*
 * Builds a shareable form of a sale document and writes it into the UI state, clearing
 * `generandoCompartir` on both outcomes of the `Result`.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import kotlinx.coroutines.flow.update

internal suspend fun ConfirmarBorradorViewModel.preparar(
    servicio: CompartirDocumentosVenta,
    documento: VentaDetalleResponse,
) {
    servicio.preparar(documento).fold(
        onSuccess = { doc ->
            _uiState.update {
                // Success stores the document and clears any earlier `errorCompartir`, so an old
                // error does not remain next to the new document.
                it.copy(
                    generandoCompartir = false,
                    compartir = doc,
                    errorCompartir = null,
                )
            }
        },
        onFailure = { e ->
            _uiState.update {
                // Failure drops any previous `compartir`, so an old document is no longer offered,
                // and keeps the message or a fixed fallback.
                it.copy(
                    generandoCompartir = false,
                    compartir = null,
                    errorCompartir = e.message ?: "No se pudo generar el comprobante",
                )
            }
        },
    )
}
