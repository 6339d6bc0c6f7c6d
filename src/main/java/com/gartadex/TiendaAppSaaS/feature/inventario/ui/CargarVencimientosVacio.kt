/*
 * Ends the loading state when an expiry-dates reload yields nothing, unless a newer reload's
 * ticket has since replaced this one.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import kotlinx.coroutines.flow.update

internal class CargarVencimientosVacio(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
) {
        operator fun invoke() {
                if (ticket == viewModel.vencimientosGeneracion) viewModel._uiState.update {
                        it.copy(cargandoVencimientos = false)
                }
        }
}
