/*
 * Records the backend message for a failed expiry-dates reload, falling back to a default text
 * when the message is blank.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal class CargarVencimientosError(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
) {
        operator fun invoke(e: BackendException) {
                // Ignored once ticket no longer equals vencimientosGeneracion, meaning a newer
                // reload has started.
                if (ticket == viewModel.vencimientosGeneracion) viewModel._uiState.update {
                        it.copy(errorVencimientos =
                        e.mensaje.ifBlank { "Error al cargar los vencimientos" })
                }
        }
}
