package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Reporte de ventas sin costo del periodo, agrupado por producto.
 *
 * Sobre el conjunto de productos vendidos sin costo agrega la estimación de costo.
 */
data class VentasSinCosto(
    val totalProductos: Int,
    val lineas: Int,
    val cobradoQ: Decimal,
    val costoEstimadoQ: Decimal,
    val productosAunSinCosto: Int,
    val items: List<VentaSinCostoProducto>,
)
