/*
 * Derives a flow of (pedidoActivo, cobrando) pairs from a FacturacionUiState flow; every state
 * yields a pair, even when neither field changed.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PedidoCobroFlow(
    private val source: Flow<FacturacionUiState>
) : Flow<Pair<PedidoUiModel?, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<PedidoUiModel?, Boolean>>) {
        source.collect(PedidoCobroCollector(collector))
    }
}
