/*
 * Converts remote responses into the UI models that the transfer editor uses. Stock rows become
 * one entry per product available at the origin warehouse. Product presentations become the
 * options of the editor's combo, and a presentation without a unit abbreviation shows the unit
 * name instead.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/** Una fila por producto con stock > 0 en el origen, sumando su disponible. */
internal fun List<StockBodegaResumenResponse>.comoProductosOrigen(): List<TransProductoUi> =
    filter { it.cantidadDisponible.signum() > 0 }
        .groupBy { it.productoId }
        .map { (id, grupo) ->
            val primera = grupo.first()
            // For example, two rows for product 7 with 3 and 2 available give one entry with 5.
            // Rows with zero or negative availability were dropped before grouping. The name and
            // code come from the first row, and the name falls back to "Producto #id" when it is
            // null.
            TransProductoUi(
                id,
                primera.nombreProducto ?: "Producto #$id",
                primera.codigoProducto,
                grupo.fold(Decimal.ZERO) { acc, fila -> acc.mas(fila.cantidadDisponible) },
            )
        }

/** Presentaciones del producto para el combo del editor. */
internal fun List<PresentacionProductoResponse>.comoPresentaciones(): List<TransPresentacionUi> =
    map { TransPresentacionUi(it.id, it.nombrePresentacion, it.unidadAbreviatura ?: it.unidadNombre, it.factorConversion) }
