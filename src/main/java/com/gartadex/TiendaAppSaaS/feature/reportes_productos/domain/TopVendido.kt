package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Top productos más vendidos */
data class TopVendido(
    val productoId: Long,
    val nombre: String,
    val unidadesBase: Decimal,
    val ventasQ: Decimal
)
