package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.useWriterConnection

// This file is an excerpt of VentaLocalRepository. It holds the suspending operations that
// clear pending sale items, find an existing detail line, and confirm a local sale.
// Members this excerpt uses, declared elsewhere in the class:
//   private fun db(): TiendaAppDatabase
//   suspend fun recalcularTotalesVenta(db: TiendaAppDatabase, idLocal: Long)
//   suspend fun recalcularTotalesCotizacion(db: TiendaAppDatabase, idLocal: Long)
class VentaLocalRepository {

    suspend fun limpiarItems(uuidSync: String) {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // The uuid may belong to a sale or a quote. Sales are checked first, and if neither
        // matches, nothing is changed.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            db.cotizacionEnCursoDetalleDao().eliminarByCotizacionId(cotizacion.idLocal)
            recalcularTotalesCotizacion(db, cotizacion.idLocal)
            return
        }
        db.ventaEnCursoDetalleDao().eliminarByVentaId(venta.idLocal)
        // Only sales have payments, so clearing a sale also removes its payments, while a quote
        // loses only its detail lines.
        db.ventaEnCursoPagoDao().eliminarByVentaId(venta.idLocal)
        // Totals are recalculated after the deletes so the header matches an empty item list.
        recalcularTotalesVenta(db, venta.idLocal)
    }

    /**
     * Returns the idLocal of the line with this product and presentation, or null if there is none
     * or the uuid is unknown.
     */
    suspend fun buscarDetalleExistente(uuidSync: String, productoId: Long, presentacionId: Long?): Long? {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        if (venta != null) {
            return db.ventaEnCursoDetalleDao()
                .getByProductoYPresentacion(venta.idLocal, productoId, presentacionId)?.idLocal
        }
        val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return null
        return db.cotizacionEnCursoDetalleDao()
            .getByProductoYPresentacion(cotizacion.idLocal, productoId, presentacionId)?.idLocal
    }

    suspend fun confirmarVentaLocal(
        uuidSync: String,
        clienteId: Long?,
        clienteNombre: String,
        nombreReferencia: String?,
        receptorNit: String?,
        receptorNombre: String?,
        receptorDireccion: String?,
        pagos: List<PagoLocal>,
        aperturaCajaId: Long?
    ) {
        val db = db()
        // performUpsert runs on Room's writer connection.
        db.useWriterConnection {
            performUpsert(
                db = db,
                uuidSyncEntidad = uuidSync,
                clienteId = clienteId,
                clienteNombre = clienteNombre,
                nombreReferencia = nombreReferencia,
                aperturaCajaId = aperturaCajaId,
                receptorNit = receptorNit,
                receptorNombre = receptorNombre,
                receptorDireccion = receptorDireccion,
                pagos = pagos,
            )
        }
    }
}
