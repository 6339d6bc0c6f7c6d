package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

/**
 * Un producto vendido sin costo capturado, con su estimación de costo.
 *
 * [costoReferenciaActual] es el costo de referencia del producto, si lo hay.
 * [costoEstimadoQ] es el costo estimado de lo vendido. Si [aunSinCosto] es `true`
 * el producto sigue pendiente de costarse.
 */
data class VentaSinCostoProducto(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val lineas: Int,
    val unidadesBase: Decimal,
    val cobradoQ: Decimal,
    val costoReferenciaActual: Decimal?,
    val costoEstimadoQ: Decimal,
    val aunSinCosto: Boolean,
    val ultimaVenta: LocalDateTime?,
    val detalle: List<VentaSinCostoLinea>,
    val urlThumbnail: String? = null,
)
