package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Reporte de costos de referencia sospechosos: totales del reporte y la lista de productos afectados.
 */
data class CostoReferenciaSospechoso(
    val totalProductos: Int,
    /** Utilidad inflada total del reporte. */
    val utilidadInfladaQ: Decimal,
    /** Utilidad subestimada total del reporte. */
    val utilidadSubestimadaQ: Decimal,
    /** Cantidad de items arrastrados. */
    val arrastrados: Int,
    /** Cantidad de productos con valuación lejana. */
    val valuacionLejanaProductos: Int,
    /** Cantidad de productos afectados solo por regalías. */
    val soloRegaliaProductos: Int,
    val items: List<CostoReferenciaSospechosoItem>,
)
