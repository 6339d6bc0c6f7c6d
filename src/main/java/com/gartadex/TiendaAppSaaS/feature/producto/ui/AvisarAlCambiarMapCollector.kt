/*
 * Turns each ProductoUiState it receives into an AvisoPresentacion through callee, then passes
 * that aviso to the wrapped collector.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import kotlinx.coroutines.flow.FlowCollector

class AvisarAlCambiarMapCollector<T>(
    private val collector: FlowCollector<AvisoPresentacion>,
    private val callee: (ProductoUiState) -> AvisoPresentacion,
) : FlowCollector<ProductoUiState> {
    override suspend fun emit(value: ProductoUiState) {
        // The call suspends until the downstream collector has handled the aviso.
        collector.emit(callee(value))
    }
}
