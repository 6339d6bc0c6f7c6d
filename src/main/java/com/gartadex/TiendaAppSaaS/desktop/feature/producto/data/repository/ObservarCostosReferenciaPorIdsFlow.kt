/*
 * Exposes a list flow of cost references as a flow of id-to-cost maps. Each collect call collects
 * the source through a new converting collector that wraps the caller's collector.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoCostoRef
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObservarCostosReferenciaPorIdsFlow(
    private val source: Flow<List<ProductoCostoRef>>
) : Flow<Map<Long, Double>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Double>>) {
        source.collect(ObservarCostosReferenciaPorIdsCollector(collector))
    }
}
