/*
 * Handles a failed barcode lookup for a sale: while the ticket still matches the current scan
 * generation, it turns the backend error into a message and marks the scan as retryable with no
 * matched row.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.buscarPorCodigoBarras]. */
internal suspend fun buscarPorCodigoBarrasError(ticket: Int, viewModel: VentasViewModel, e: BackendException) {
                // A ticket that no longer equals escaneoGeneracion is stale, so its error must not
                // overwrite the state of a newer scan.
                if (ticket != viewModel.escaneoGeneracion) return
                // A statusCode of 0 yields the no-connection text, and any other code, such as
                // 404, yields the not-found text.
                val mensaje = if (e.statusCode == 0)
                    "Sin conexión. Revisa tu red e inténtalo de nuevo."
                else "No encontramos ninguna venta con ese código."
                viewModel._uiState.update { s ->
                    s.copy(
                        escaneoSinResultado = mensaje,
                        escaneoReintentable = true,
                        escaneoReferencia = "Ticket escaneado",
                        escaneoRastreando = false,
                        escaneoFila = null
                    )
                }
            
}
