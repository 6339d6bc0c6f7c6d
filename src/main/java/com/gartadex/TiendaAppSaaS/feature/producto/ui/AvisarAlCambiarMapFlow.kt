/*
 * A flow of AvisoPresentacion built from source: each collect call collects source again and maps
 * every state through callee, one aviso per state.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvisarAlCambiarMapFlow(
    private val source: Flow<ProductoUiState>,
    private val callee: (ProductoUiState) -> AvisoPresentacion,
) : Flow<AvisoPresentacion> {
    override suspend fun collect(collector: FlowCollector<AvisoPresentacion>) {
        source.collect(AvisarAlCambiarMapCollector<Unit>(collector, callee))
    }
}
