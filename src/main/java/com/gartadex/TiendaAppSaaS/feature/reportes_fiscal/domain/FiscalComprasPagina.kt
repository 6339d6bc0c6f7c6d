package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import kotlinx.datetime.LocalDate

/** Una página del reporte de compras con sus totales. */
data class FiscalComprasPagina(
    val totales: FiscalComprasTotales,
    val totalesPorDia: Map<LocalDate, FiscalComprasTotales>,
    val compras: List<FiscalCompra>,
    val pagina: Int,
    val totalPaginas: Int
)
