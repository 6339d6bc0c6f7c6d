/*
 * Turns each map of product costs into a notice naming the cart lines without a positive cost, or
 * null.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AvisoSinCostoFlowCollector(
    private val downstream: FlowCollector<AvisoSinCosto?>,
    private val lineas: List<Pair<Long, String>>,
) : FlowCollector<Map<Long, Double>> {
    override suspend fun emit(costos: Map<Long, Double>) {
        // Missing ids count as 0.0; duplicate names collapse, so the count reflects distinct
        // names.
        val sinCosto = lineas
            .filter { (id, _) -> (costos[id] ?: 0.0) <= 0.0 }
            .map { it.second }
            .distinct()
        val aviso = if (sinCosto.isEmpty()) null else AvisoSinCosto(sinCosto.size, sinCosto)
        downstream.emit(aviso)
    }
}
