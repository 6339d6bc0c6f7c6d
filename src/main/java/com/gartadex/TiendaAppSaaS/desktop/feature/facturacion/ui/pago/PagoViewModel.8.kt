package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.FaltanteStock
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LineaStockVenta
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta

/**
 * The catalog is only read here, to learn whether each product controls stock; nothing is written
 * back to it.
 */
class PagoViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    // Opcional: sin validador no se previsualiza el stock.
    private val validadorStockVenta: ValidadorStockVenta? = null,
) : BaseViewModel() {

    /**
     * Previsualiza qué items van a rechazar la venta por stock. Lee del
     * catálogo local si cada producto controla stock y delega el cálculo a
     * [ValidadorStockVenta]. No modifica estado.
     *
     * Devuelve lista vacía si el validador no está disponible.
     */
    private suspend fun validarStock(items: List<ItemPedidoUiModel>): List<FaltanteStock> {
        // Returning here skips the catalog lookups entirely, so an empty result can mean no
        // validator, not only no shortages.
        val validador = validadorStockVenta ?: return emptyList()
        val lineas = items.toLineasVentaRequest()
        // controlaStock por producto.
        // Fail-safe: si el catálogo local no resuelve el producto o falla, se
        // asume controla=true → el producto se valida (nunca se salta un
        // control real por un dato ausente).
        val controlPorProducto = lineas
            .map { it.productoId }
            .distinct()
            .associateWith { productoId ->
                runCatching { catalogo.obtenerProductoConPresentaciones(productoId)?.producto?.controlaStock }
                    .getOrNull() ?: true
            }
        // Builds one stock line per request line, in the same order. Repeated products stay as
        // separate lines, but the catalog was queried once per distinct product.
        val stockLineas = lineas.map { l ->
            LineaStockVenta(
                productoId = l.productoId,
                cantidad = l.cantidad,
                nombreProducto = l.nombreProducto,
                controlaStock = controlPorProducto[l.productoId] ?: true,
                factorConversion = l.factorConversion,
                presentacionNombre = l.presentacionNombre,
                unidadAbreviatura = l.unidadMedidaAbreviatura,
                cantidadPresentacion = l.cantidadPresentacion,
            )
        }
        // With no items, the validator still receives an empty list.
        return validador.validar(stockLineas)
    }

    /**
     * Redacta un [FaltanteStock] a un [FaltanteDetalle].
     */
    private fun redactarFaltante(f: FaltanteStock): FaltanteDetalle = faltanteDetalleDe(f)
}
