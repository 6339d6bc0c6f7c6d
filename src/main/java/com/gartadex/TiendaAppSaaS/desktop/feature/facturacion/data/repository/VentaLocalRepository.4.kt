package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toCotizacionDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toVentaDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel

class VentaLocalRepository {

    // Adds the item to the sale in progress with the given uuid, or to the quote in progress
    // when no sale matches, then refreshes that document's totals. Returns -1 when neither exists.
    suspend fun agregarItem(
        uuidSync: String,
        item: ItemPedidoUiModel
    ): Long {
        val db = this.db()

        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)

        // A sale with this uuid takes precedence, so the quote lookup runs only when no sale
        // matches.
        if (venta != null) {
            // Numbering one past the highest existing orden places the new line after every
            // current line of this sale.
            val orden = db
                .ventaEnCursoDetalleDao()
                .getMaxOrden(venta.idLocal) + 1

            val entity = item.toVentaDetalleEntity(
                venta.idLocal,
                orden
            )

            val idLocal = db
                .ventaEnCursoDetalleDao()
                .insertar(entity)

            // Runs after the insert so the recalculated totals include the new line.
            recalcularTotalesVenta(db, venta.idLocal)

            return idLocal
        }

        // Neither document matched, so nothing is inserted and -1 is returned.
        val cotizacion = db
            .cotizacionEnCursoDao()
            .getByUuidSync(uuidSync)
            ?: return -1L

        val orden = db
            .cotizacionEnCursoDetalleDao()
            .getMaxOrden(cotizacion.idLocal) + 1

        val entity = item.toCotizacionDetalleEntity(
            cotizacion.idLocal,
            orden
        )

        val idLocal = db
            .cotizacionEnCursoDetalleDao()
            .insertar(entity)

        recalcularTotalesCotizacion(db, cotizacion.idLocal)

        return idLocal
    }

}
