/*
 * Writes a finished price-history load into the shared combos UI state, grouping the events and
 * opening section id, only while its ticket still matches the view model's history generation.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.agruparHistorial
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.tituloCombo
import kotlinx.coroutines.flow.update

/**
 * Volcado del historial con gate de generacion: una carga vieja nunca pisa una reciente.
 */
class CargarHistorialCollector(
    private val ticket: Int,
    private val viewModel: CombosViewModel,
    private val id: Long,
) {
    suspend operator fun invoke(lista: List<HistorialPrecioEvento>) {
        // A mismatch means a later load changed the generation after this ticket was taken, so
        // this result is dropped and state stays unchanged.
        if (ticket != viewModel.historialGeneracion) return // respuesta obsoleta
        // update swaps in the copied state atomically.
        viewModel._uiState.update {
            it.copy(
                historial = agruparHistorial(lista, ::tituloCombo),
                seccionAbierta = id,
            )
        }
    }
}
