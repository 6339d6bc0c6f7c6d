package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.montoLineaRoom
import kotlin.math.roundToLong

class VentaLocalRepository {

    suspend fun aplicarDescuentoLinea(
        uuidSync: String,
        detalleIdLocal: Long,
        descuentoPct: Double,
        precioCatalogo: Double,
        activarAutomaticoCatalogo: Boolean,
    ) {
        // Example: precioCatalogo 12.5 with descuentoPct 10 gives 12.5 × 0.9 × 10 000 = 112 500.
        val database = db()
        // Any nonzero percentage, even a negative one, turns off the automatic catalog price; only
        // a positive one marks the line DESCUENTO.
        val esLineaDescuento = descuentoPct != 0.0
        val esDescuento = descuentoPct > 0.0
        // Precio = precioCatalogo × (1 − descuentoPct / 100), escalado a 4 decimales.
        val precioUnit = (precioCatalogo * (1.0 - descuentoPct / 100.0) * 10_000L).roundToLong()

        // A sale with this uuid is checked first; quotations are looked up only when none exists.
        // A missing line or quotation returns without changes.
        val venta = database.ventaEnCursoDao().getByUuidSync(uuidSync)
        if (venta != null) {
            val detalle = database.ventaEnCursoDetalleDao().getById(detalleIdLocal) ?: return
            val cantidadPresentacion = detalle.cantidadPresentacion ?: detalle.cantidad
            // Si la línea viene del catálogo sin descuento manual (activarAutomaticoCatalogo=true
            // y descuentoPct=0.0), restauramos el automático; cualquier otro caso desactiva el automático.
            val nuevoAutomatico = activarAutomaticoCatalogo && !esLineaDescuento
            // The same scaled price is passed for both price fields, so they stay equal.
            database.ventaEnCursoDetalleDao().actualizarDescuentoLinea(
                detalleIdLocal,
                precioUnit,
                precioUnit,
                nuevoAutomatico,
                if (esDescuento) "DESCUENTO" else "REGULAR",
                montoLineaRoom(cantidadPresentacion, precioUnit),
            )
            // Totals are recomputed only after the line amount is stored.
            recalcularTotalesVenta(database, venta.idLocal)
            return
        }

        val cotizacion = database.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
        val detalleCot = database.cotizacionEnCursoDetalleDao()
            .getDetalles(cotizacion.idLocal)
            .firstOrNull { it.idLocal == detalleIdLocal } ?: return
        val nuevoAutomaticoCot = activarAutomaticoCatalogo && !esLineaDescuento
        database.cotizacionEnCursoDetalleDao().actualizar(
            detalleCot.copy(
                tipoDescuento = if (esDescuento) "DESCUENTO" else "REGULAR",
                precioSnapshot = precioUnit,
                precioUnitarioConDescuento = precioUnit,
                aplicarAutomaticoProducto = nuevoAutomaticoCot,
                montoLinea = montoLineaRoom(
                    detalleCot.cantidadPresentacion ?: detalleCot.cantidad,
                    precioUnit,
                ),
            ),
        )
        recalcularTotalesCotizacion(database, cotizacion.idLocal)
    }

}
