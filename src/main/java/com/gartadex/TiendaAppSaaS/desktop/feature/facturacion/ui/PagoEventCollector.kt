/*
 * Collects payment events and calls consumirPedidoRegistrado when an order is registered or a sale
 * is confirmed.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoEvent

import kotlinx.coroutines.flow.FlowCollector

private class PagoEventCollector(private val viewModel: FacturacionViewModel) : FlowCollector<PagoEvent> {
    override suspend fun emit(value: PagoEvent) {
        // Every other PagoEvent is ignored, so the view model is left unchanged.
        when (value) {
            is PagoEvent.PedidoRegistrado,
            is PagoEvent.VentaConfirmada -> viewModel.consumirPedidoRegistrado()
            else -> Unit
        }
    }
}
