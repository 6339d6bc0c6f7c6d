package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * El cierre fiscal por mes: el resumen de ventas del período y el resumen de
 * compras.
 */
data class CierreMesFiscal(
    val periodo: PeriodoFiscal,
    val ventas: FiscalResumenVentas,
    val compras: FiscalComprasResumen,
    /** Si el módulo de compras está disponible para el tenant. */
    val comprasDisponible: Boolean,
)
