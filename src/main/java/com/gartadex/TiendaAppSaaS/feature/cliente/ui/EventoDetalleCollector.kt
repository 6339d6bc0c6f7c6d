/*
 * Reacts to sale-detail events: a Descartada event closes the open sale first, and every event
 * then calls viewModel.cargar().
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleEvento
import kotlinx.coroutines.flow.FlowCollector

internal class EventoDetalleCollector(
    private val acciones: EstadoCuentaAcciones,
    private val viewModel: ClienteEstadoCuentaViewModel,
) : FlowCollector<VentaDetalleEvento> {
    override suspend fun emit(value: VentaDetalleEvento) {
        if (value == VentaDetalleEvento.Descartada) {
            acciones.cerrarVenta()
        }
        viewModel.cargar()
    }
}
