package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Proyecta un flujo de costos por producto en el aviso de
 * "productos en la venta sin costo configurado" o null si todos los
 * productos del carrito tienen costo.
 */
internal class AvisoSinCostoFlow(
    private val upstream: Flow<Map<Long, Double>>,
    private val lineas: List<Pair<Long, String>>,
) : Flow<AvisoSinCosto?> {
    /**
     * Each collect starts a new upstream collection and emits one aviso per cost map, always
     * checked against the same lineas.
     */
    override suspend fun collect(collector: FlowCollector<AvisoSinCosto?>) {
        upstream.collect(AvisoSinCostoFlowCollector(collector, lineas))
    }
}
