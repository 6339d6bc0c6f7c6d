/*
 * Product panel payload decoded with kotlinx.serialization, holding a period, KPIs, scatter points
 * and top-sold and top-profit lists.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing any of these keys still decodes.
 */
@Serializable
data class ProductoPanelResponse(
    val periodo: PeriodoResponse? = null,
    val kpis: ProductoKpisResponse? = null,
    val scatter: List<ScatterPuntoResponse>? = null,
    val topVendidos: List<TopVendidoResponse>? = null,
    val topUtilidad: List<TopUtilidadResponse>? = null
)
