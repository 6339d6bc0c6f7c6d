package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Margen de un mes. */
data class MargenMensual(
    val mes: String,
    val margenPct: Decimal,
)
