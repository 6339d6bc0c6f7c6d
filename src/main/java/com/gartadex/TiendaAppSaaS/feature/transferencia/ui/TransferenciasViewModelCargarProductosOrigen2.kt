/*
 * Turns a page of stock summary rows into one product entry per productoId for the form, then
 * requests thumbnails for those products; a stale ticket discards the page.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

private fun TransferenciasViewModel.aplicarProductosOrigen(
    ticket: Int,
    pagina: PageResponse<StockBodegaResumenResponse>
) {
    if (ticket != origenGeneracion) return
    // Rows with zero or negative available stock are dropped before grouping, so a product with
    // none available never appears.
    val filas = pagina.content.filter { it.cantidadDisponible.signum() > 0 }
    // Una fila por producto, sumando el stock disponible de todas sus filas
    val productos = filas
        .groupBy { it.productoId }
        .map { (id, grupo) ->
            val primera = grupo.first()
            TransProductoUi(
                id,
                primera.nombreProducto ?: "Producto #$id",
                primera.codigoProducto,
                grupo.fold(Decimal.ZERO) { acc, fila ->
                    mas(acc, fila.cantidadDisponible)
                }
            )
        }

    updateForm { it.copy(productos = productos) }
    cargarThumbs(productos.map { it.productoId })
}
