package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.montoLineaRoom
import kotlin.math.roundToLong

class VentaLocalRepository {

    /**
     * Updates the quantity and price of one line in an in-progress sale or quotation and then
     * recalculates that document's totals.
     */
    suspend fun incrementarCantidad(uuidSync: String, detalleIdLocal: Long, nuevaCantidad: Double) {
        val db = db()
        // Cantidad en presentación escalada a 4 decimales (×10000); con factor de conversión
        // se pasa a cantidad base para guardarla.
        val cantidadPresentacion: Long = (nuevaCantidad * 10000L).roundToLong()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // An unknown uuidSync is looked up as a quotation next; if it is neither a sale nor a
        // quotation, nothing is changed.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            val detalleDao = db.cotizacionEnCursoDetalleDao()
            val detalle = detalleDao.getDetalles(cotizacion.idLocal).firstOrNull { it.idLocal == detalleIdLocal } ?: return
            val factorImp = detalle.factorConversionSnapshot
            // Integer division truncates. With 2.5 stored as 25000 and a factor of 120000, the
            // base quantity is 25000 × 120000 / 10000 = 300000.
            val cantBase = if (factorImp != null) cantidadPresentacion * factorImp / 10000L else cantidadPresentacion
            // The price uses the unscaled quantity, so the automatic-discount minimum is compared
            // in presentation units.
            val (precioUnit, tipoPrecio) = recalcularPrecioLinea(detalle.precioBaseSnapshot, detalle.precioListaSnapshot, detalle.precioUnitario, detalle.tipoPrecio, detalle.activarDescuentoAutomatico, detalle.precioDescuentoSnapshot, detalle.cantidadMinDescuentoAut, nuevaCantidad)
            // The presentation quantity is stored only when a factor exists, but the line amount
            // always uses it.
            detalleDao.actualizarCantidadYPrecio(detalleIdLocal, if (factorImp != null) cantidadPresentacion else null, cantBase, precioUnit, tipoPrecio, montoLineaRoom(cantidadPresentacion, precioUnit))
            // Totals are recalculated only after the line is written, so they include the new
            // amount.
            recalcularTotalesCotizacion(db, cotizacion.idLocal)
        } else {
            val detalleDao = db.ventaEnCursoDetalleDao()
            val detalle = detalleDao.getById(detalleIdLocal) ?: return
            val factorImp = detalle.factorConversionSnapshot
            val cantBase = if (factorImp != null) cantidadPresentacion * factorImp / 10000L else cantidadPresentacion
            val (precioUnit, tipoPrecio) = recalcularPrecioLinea(detalle.precioBaseSnapshot, detalle.precioListaSnapshot, detalle.precioUnitario, detalle.tipoPrecio, detalle.activarDescuentoAutomatico, detalle.precioDescuentoSnapshot, detalle.cantidadMinDescuentoAut, nuevaCantidad)
            detalleDao.actualizarCantidadYPrecio(detalleIdLocal, if (factorImp != null) cantidadPresentacion else null, cantBase, precioUnit, tipoPrecio, montoLineaRoom(cantidadPresentacion, precioUnit))
            recalcularTotalesVenta(db, venta.idLocal)
        }
    }
}
