package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Producto cuyos precios de venta no fueron ajustados tras subir su
 * costo.
 */
data class PrecioSinAjustarItem(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val costoAnterior: Decimal,
    val costoActual: Decimal,
    /** Variación % del costo. */
    val variacionCostoPct: Decimal,
    val fechaUltimaCompra: kotlinx.datetime.LocalDate?,
    val fechaUltimoCambioPrecio: kotlinx.datetime.LocalDateTime?,
    val revisarCompra: Boolean = false,
    // Presentaciones del producto.
    val presentaciones: List<PrecioSinAjustarPresentacion> = emptyList(),
    val urlThumbnail: String? = null,
)
