package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Resultado del reporte de productos sin rotar. */
data class SinRotar(
    val total: Long,
    val valorParadoTotal: Decimal,
    val items: List<SinRotarItem>,
)
