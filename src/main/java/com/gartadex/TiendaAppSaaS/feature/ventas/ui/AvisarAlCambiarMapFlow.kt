/*
 * Flow of strings derived from a UI-state flow: each collection subscribes to `source` again and
 * maps every state with `transform` through the map collector.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvisarAlCambiarMapFlow(
    private val source: Flow<VentaDetalleUiState>,
    private val transform: (VentaDetalleUiState) -> String
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        source.collect(AvisarAlCambiarMapCollector(collector, transform))
}
