/*
 * Immutable per-product report row holding the charged, cost and loss totals next to the line
 * count and the per-line detail list.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class VentaBajoCostoProducto(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val esCostoDudoso: Boolean,
    val lineas: Int,
    val cobradoQ: Decimal,
    val costoQ: Decimal,
    val perdidaQ: Decimal,
    val detalle: List<VentaBajoCostoLinea>,
    val urlThumbnail: String? = null
)
