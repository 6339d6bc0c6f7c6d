package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

/**
 * Resultado del reporte de precios sin ajustar: [total] de productos
 * e [items] devueltos.
 */
data class PreciosSinAjustar(
    val total: Long,
    val items: List<PrecioSinAjustarItem>,
)
