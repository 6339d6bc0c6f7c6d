package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse

/**
 * Productos con stock > 0 en bodega origen, agrupados por producto.
 * Éxito: consolida los productos y preselecciona el indicado, si está en la lista.
 * Ignorado si el ticket quedó viejo (otra carga lo superó).
 */
internal fun productosOrigenLoaded(
    ticket: Int,
    viewModel: InventarioViewModel,
    pagina: PageResponse<StockBodegaResumenResponse>,
    preseleccionar: Long?,
) {
    if (ticket != viewModel.origenGeneracion) return
    // Rows with zero or negative available quantity are dropped, and the remaining rows of one
    // product are merged. For example, rows with 3 and 2 give stockTotal 5.
    val productos = pagina.content
        .filter { it.cantidadDisponible.signum() > 0 }
        .groupBy { it.productoId }
        .map { (productoId, filas) ->
            val head = filas.first()
            TransProductoUi(
                productoId = productoId,
                nombre     = head.nombreProducto ?: "Producto #$productoId",
                codigo     = head.codigoProducto,
                disponibleBase = filas.fold(Decimal.ZERO) { acc, f -> acc.mas(f.cantidadDisponible) },
            )
        }
    viewModel.updateTransfer { it.copy(cargandoProductos = false, productosOrigen = productos) }
    // Preselección del producto indicado
    productos.firstOrNull { it.productoId == preseleccionar }?.let {
        // Only a product with stock in this page is selected, so a null id or a product without
        // stock selects nothing.
        viewModel.seleccionarProductoTransferencia(it, false)
    }
}
