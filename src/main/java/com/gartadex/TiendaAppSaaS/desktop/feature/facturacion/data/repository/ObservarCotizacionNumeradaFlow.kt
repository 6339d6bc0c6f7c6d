/*
 * Wraps a flow of possibly null in-progress quote entities as a flow of sale detail responses.
 * Each collection collects the upstream once, feeding every value to a
 * CotizacionNumeradaDocumentoCollector built from the downstream collector, the database and the
 * creator name.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the upstream values to [VentaDetalleResponse], dropping those that map to null.
 */
class ObservarCotizacionNumeradaFlow(
    private val upstream: Flow<CotizacionEnCursoEntity?>,
    private val db: TiendaAppDatabase,
    private val creadoPorNombre: String,
) : Flow<VentaDetalleResponse> {

    override suspend fun collect(collector: FlowCollector<VentaDetalleResponse>) {
        // A new collector is built on each collection, so separate collections share no collector
        // state.
        upstream.collect(CotizacionNumeradaDocumentoCollector(collector, db, creadoPorNombre))
    }
}
