package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Reporte de ventas bajo costo del periodo.
 *
 * Resume los productos vendidos por debajo de su costo, con totales de productos y
 * pérdida, separados en dudosos y bajo costo.
 */
data class VentasBajoCosto(
    val totalProductos: Int,
    val perdidaTotalQ: Decimal,
    val dudosoProductos: Int,
    val dudosoPerdidaQ: Decimal,
    val bajoCostoProductos: Int,
    val bajoCostoPerdidaQ: Decimal,
    val items: List<VentaBajoCostoProducto>,
)
