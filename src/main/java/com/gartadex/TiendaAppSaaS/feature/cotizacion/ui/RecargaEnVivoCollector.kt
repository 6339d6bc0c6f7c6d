package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import kotlinx.coroutines.flow.FlowCollector

// Recarga en vivo el detalle con cada id de cotización recibido.
internal class RecargaEnVivoCollector(
    private val detalle: CotizacionDetalleViewModel
) : FlowCollector<Long?> {
    /**
     * A null id passes through unchanged; recargarEnVivo decides its meaning.
     */
    override suspend fun emit(cotId: Long?) {
        detalle.recargarEnVivo(cotId)
    }
}
