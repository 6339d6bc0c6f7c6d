package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ítems lógicos del pedido activo mapeados a pares (productoId, nombre):
 * un combo se expande en sus líneas componentes y un surtido se omite.
 */
private class PedidoActivoItemsFlow(private val source: Flow<FacturacionUiState>) : Flow<List<Pair<Long, String>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<Long, String>>>) {
        source.collect(object : FlowCollector<FacturacionUiState> {
            override suspend fun emit(value: FacturacionUiState) {
                // The same productoId can appear more than once, because a combo adds one pair per
                // snapshot line.
                val items = value.pedidoActivo.items.flatMap { i ->
                    when {
                        // The surtido check runs first, so an item flagged as both surtido and
                        // combo is dropped.
                        i.esSurtido -> emptyList()
                        i.esCombo -> i.lineasComboSnapshot.map { it.productoId to it.nombreProducto }
                        else -> listOf(i.productoId to i.nombre)
                    }
                }
                collector.emit(items)
            }
        })
    }
}
