/*
 * Converts each emitted list of cost references into an id-to-cost map and forwards it to the
 * wrapped collector.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoCostoRef
import kotlinx.coroutines.flow.FlowCollector

class ObservarCostosReferenciaPorIdsCollector(
    private val downstream: FlowCollector<Map<Long, Double>>
) : FlowCollector<List<ProductoCostoRef>> {
    override suspend fun emit(value: List<ProductoCostoRef>) {
        // With associate, a repeated id keeps its last cost, and an empty list emits an empty map.
        downstream.emit(value.associate { it.id to it.precioCostoReferencia })
    }
}
