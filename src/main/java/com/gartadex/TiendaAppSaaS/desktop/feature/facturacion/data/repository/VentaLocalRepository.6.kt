package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PrecioVolumenCalculator
import kotlin.math.roundToLong

class VentaLocalRepository {

    companion object {
        /**
         * Prices are kept as Long with four implied decimals, so 12.5 is stored as 125000.
         */
        private const val ESCALA = 10000L
    }

    private fun recalcularPrecioLinea(
        precioBaseSnapshot: Long?,
        precioListaSnapshot: Long?,
        precioUnitarioActual: Long,
        tipoPrecioActual: String,
        activarDescuentoAutomatico: Boolean,
        precioDescuentoSnapshot: Long?,
        cantidadMinDescuentoAut: Double?,
        nuevaCantidad: Double
    ): Pair<Long, String> {
        if (precioBaseSnapshot != null) {
            val base = precioBaseSnapshot
            // With no list-price snapshot, the base price is used as the list price too.
            val lista = precioListaSnapshot ?: base
            val precioCalculado = PrecioVolumenCalculator.calcular(
                cantidad = nuevaCantidad,
                precioBaseUnitario = base.toDouble() / ESCALA,
                precioListaUnitario = lista.toDouble() / ESCALA,
                esVenta = true,
                activarDescuentoAutomatico = activarDescuentoAutomatico,
                precioDescuentoFijo = precioDescuentoSnapshot?.let { it.toDouble() / ESCALA },
                cantidadMinDescuento = cantidadMinDescuentoAut,
            )
            // The computed unit price is scaled back and rounded to the nearest unit, so 12.34567
            // becomes 123457.
            return (precioCalculado.precioUnitario * ESCALA).roundToLong() to precioCalculado.tipoPrecio
        }
        // Sin snapshot se usa el precio almacenado.
        return precioUnitarioActual to tipoPrecioActual
    }

    suspend fun eliminarItem(uuidSync: String, detalleIdLocal: Long) {
        val database = db()
        val ventaEntity = database.ventaEnCursoDao().getByUuidSync(uuidSync)
        // A uuid with no sale is looked up as a quotation instead. If neither exists, nothing is
        // deleted.
        if (ventaEntity == null) {
            val cotEntity = database.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            database.cotizacionEnCursoDetalleDao().eliminarById(detalleIdLocal)
            recalcularTotalesCotizacion(database, cotEntity.idLocal)
            return
        }
        // The line is deleted before totals are recalculated, so the new totals leave it out.
        database.ventaEnCursoDetalleDao().eliminarById(detalleIdLocal)
        recalcularTotalesVenta(database, ventaEntity.idLocal)
    }
}
