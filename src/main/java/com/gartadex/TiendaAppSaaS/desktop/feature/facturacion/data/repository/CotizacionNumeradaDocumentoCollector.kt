package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toDocumentoParaPdf
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

import kotlinx.coroutines.flow.FlowCollector

/**
 * Colector intermedio para observarCotizacionNumeradaParaDocumento: convierte la
 * [CotizacionEnCursoEntity] ya numerada del flujo al documento de PDF
 * ([VentaDetalleResponse]) que se emite aguas abajo. Descarta las cotizaciones
 * nulas, sin número interno o sin detalles.
 */
internal class CotizacionNumeradaDocumentoCollector(
    private val downstream: FlowCollector<VentaDetalleResponse>,
    private val db: TiendaAppDatabase,
    private val creadoPorNombre: String,
) : FlowCollector<CotizacionEnCursoEntity?> {
    override suspend fun emit(value: CotizacionEnCursoEntity?) {
        // Skipped values emit nothing, so downstream keeps its last document until a numbered
        // quotation arrives.
        if (value == null || value.numeroInterno == null) return
        // Details are read again from the database on every upstream emission, not taken from the
        // entity.
        val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(value.idLocal)
        // A quotation with no detail lines produces no PDF document at all.
        if (detalles.isEmpty()) return
        downstream.emit(value.toDocumentoParaPdf(detalles, creadoPorNombre))
    }
}
