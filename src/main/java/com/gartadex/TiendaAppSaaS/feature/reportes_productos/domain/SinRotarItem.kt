package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Ranking de capital parado */
data class SinRotarItem(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val stockActual: Decimal,       // balance de inventario
    val valorParado: Decimal,
    val urlThumbnail: String? = null
)
