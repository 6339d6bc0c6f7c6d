/*
 * Handles a failed load of origin-warehouse products in the transfer state. It acts only while its
 * ticket still matches viewModel.origenGeneracion, then clears the loading flag and shows an error
 * overlay.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages

internal class CargarProductosOrigenError(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
) {
        operator fun invoke(e: BackendException) {
                // A newer load has moved the generation on, so this stale failure is dropped.
                if (ticket != viewModel.origenGeneracion) return
                // A plan-limit error also opens a dialog, and the overlay below still shows.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") viewModel.mostrarDialogError(e)
                viewModel.updateTransfer {
                        it.copy(
                                cargandoProductos = false,
                        )
                }
                viewModel.avisar(
                        OverlayMessages.errorOperacion(
                                e.mensaje.ifBlank { "Error al cargar productos de la bodega" },
                        ),
                )
        }
}
