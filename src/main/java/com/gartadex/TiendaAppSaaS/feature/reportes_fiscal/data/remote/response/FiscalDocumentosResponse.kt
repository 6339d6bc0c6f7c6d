/*
 * Carries a fiscal documents reply: overall totals, one page of document items and per-day totals.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding succeeds when any of these keys is absent from the
 * JSON.
 */
@Serializable
data class FiscalDocumentosResponse(
    val totales: FiscalDocumentosTotalesResponse? = null,
    val pagina: PageResponse<FiscalDocumentoItemResponse>? = null,
    val totalesPorDia: List<FiscalDocumentosTotalDiaResponse>? = null,
)
