/*
 * Adapts a FacturacionUiState stream to a downstream collector of pairs, passing on only
 * pedidoActivo and cobrando from each state.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

private class PedidoCobroCollector(
    private val collector: FlowCollector<Pair<PedidoUiModel?, Boolean>>
) : FlowCollector<FacturacionUiState> {
    override suspend fun emit(value: FacturacionUiState) {
        collector.emit(value.pedidoActivo to value.cobrando)
    }
}
