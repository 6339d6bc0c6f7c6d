/*
 * Refreshes the view model on every sale-detail event; a Descartada event first closes the sale
 * through the actions, then refreshes.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.FlowCollector

internal class VentaDetalleCollector(
    private val actions: VentasActions,
    private val viewModel: VentasViewModel
) : FlowCollector<VentaDetalleEvento> {
    override suspend fun emit(value: VentaDetalleEvento) {
        when (value) {
            VentaDetalleEvento.Descartada -> {
                actions.cerrarVenta()
                viewModel.refresh()
            }
            else -> viewModel.refresh()
        }
    }
}
