package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toItemUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PedidoUiModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

class VentaLocalRepository(private val productoSyncRepository: ProductoSyncRepository) {

    /**
     * Devuelve todos los pedidos en curso (ventas + cotizaciones) mezclados
     * y ordenados del más antiguo al más reciente. Se usa un número de orden (1, 2, 3...)
     * como título para que sea identificable a simple vista (Pedido 1, Pedido 2...).
     */
    suspend fun cargarPedidos(usuarioEmpresaId: Long): List<PedidoUiModel> {
        val bd = db()

        val ventas = bd.ventaEnCursoDao().getVentasEnCurso(usuarioEmpresaId)
        val cotizaciones = bd.cotizacionEnCursoDao().getCotizacionesEnCurso(usuarioEmpresaId)

        // Mezclar ambos tipos por fecha de creación (el más antiguo primero).
        val lista = (ventas.map { it to null } + cotizaciones.map { null to it })
            .sortedBy { pair -> pair.first?.fechaCreacion ?: pair.second!!.fechaCreacion }

        val pedidos = mutableListOf<PedidoUiModel>()
        // Sales and quotes keep separate counters, so the mixed list sorted by date [sale, quote,
        // sale] gets the titles "Pedido 1", "Cotización 1", "Pedido 2".
        var ordenPedido = 0
        var ordenCotizacion = 0
        // Each pair has exactly one non-null side, which the `!!` in the sort depends on. The sort
        // is stable, so on equal dates sales stay ahead of quotes.
        for ((venta, cotizacion) in lista) {
            when {
                venta != null -> {
                    ordenPedido++
                    val items = bd.ventaEnCursoDetalleDao().getDetalles(venta.idLocal)
                        .map { it.toItemUiModel() }
                    pedidos += venta.toPedidoUiModel(items, "Pedido $ordenPedido")
                }
                cotizacion != null -> {
                    ordenCotizacion++
                    val items = bd.cotizacionEnCursoDetalleDao().getDetalles(cotizacion.idLocal)
                        .map { it.toItemUiModel() }
                    pedidos += cotizacion.toPedidoUiModel(items, "Cotización $ordenCotizacion")
                }
            }
        }

        // Adjuntar la URL de la imagen a cada producto (no combo) que aún no la tenga;
        // si no se encuentra, queda null.
        val productoIds = pedidos.flatMap { it.items }
            .filter { it.comboId == null }
            .map { it.productoId }
            .distinct()
        // With no orders, or only combo items, the URL lookup is skipped entirely.
        if (productoIds.isEmpty()) return pedidos
        val urlsPorProducto = productoSyncRepository.obtenerUrlsThumb(productoIds)
        return pedidos.map { pedido ->
            pedido.copy(items = pedido.items.map { item ->
                if (item.imagenUrl == null && item.comboId == null) {
                    // An id missing from the map leaves the URL null. Items that already have a
                    // URL are not changed.
                    item.copy(imagenUrl = urlsPorProducto[item.productoId])
                } else item
            })
        }
    }

}
