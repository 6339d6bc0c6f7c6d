package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Rankings de rendimiento */
data class TopUtilidad(
    val productoId: Long,
    val nombre: String,
    val utilidadQ: Decimal,
    val margenPct: Decimal
)
