/*
 * Models a paged response body holding overall totals, item rows and per-day totals.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing any key still decodes and callers must handle
 * nulls.
 */
@Serializable
data class FiscalComprasResponse(
    val totales: FiscalComprasTotalesResponse? = null,
    val items: List<FiscalCompraItemResponse>? = null,
    val page: Int? = null,
    val totalPages: Int? = null,
    val totalesPorDia: List<FiscalComprasTotalDiaResponse>? = null,
)
