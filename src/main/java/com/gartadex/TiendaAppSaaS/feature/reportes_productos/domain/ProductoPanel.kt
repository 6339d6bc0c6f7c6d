package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

/** Resultado del panel de productos completo para un período. */
data class ProductoPanel(
    val periodo: Periodo,
    val kpis: ProductoKpis,
    val scatter: List<ScatterPunto>,
    val topVendidos: List<TopVendido>,
    val topUtilidad: List<TopUtilidad>,
)
