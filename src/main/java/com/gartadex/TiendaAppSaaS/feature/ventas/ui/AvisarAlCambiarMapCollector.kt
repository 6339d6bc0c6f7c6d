/*
 * Collector adapter that passes each incoming UI state through `transform` and forwards the
 * resulting string to `downstream`, one emission per state.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.FlowCollector

class AvisarAlCambiarMapCollector(
    private val downstream: FlowCollector<String>,
    private val transform: (VentaDetalleUiState) -> String
) : FlowCollector<VentaDetalleUiState> {
    override suspend fun emit(value: VentaDetalleUiState) {
        downstream.emit(transform(value))
    }
}
