package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import kotlinx.coroutines.flow.FlowCollector

// Refresca la tabla de cotizaciones ante cualquier evento del detalle.
internal class RefrescoCotizacionesCollector(
    private val viewModel: CotizacionesViewModel
) : FlowCollector<CotizacionDetalleEvento> {
    /**
     * The event's content is ignored; every detail event triggers a full refresh.
     */
    override suspend fun emit(evento: CotizacionDetalleEvento) {
        viewModel.refresh()
    }
}
