/*
 * Holds one month's fiscal report as decoded from JSON by kotlinx.serialization, nesting the
 * sales, purchases, voided-document totals and per-group and per-day lists as their own response
 * types.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits any key still decodes. The three
 * Decimal amounts are read through DecimalSerializer rather than a built-in serializer.
 */
@Serializable
data class FiscalMesResponse(
    val anio: Int? = null,
    val mes: Int? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val cerrado: Boolean? = null,
    val plazoDeclaracion: String? = null,
    val afiliacionIva: String? = null,
    val ventas: FiscalResumenVentasResponse? = null,
    val compras: FiscalComprasResumenResponse? = null,
    @Serializable(DecimalSerializer::class)
    val remanenteAnterior: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    val impuestoAPagar: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    val remanenteSiguiente: Decimal? = null,
    val anulados: FiscalDocumentosTotalesResponse? = null,
    val porTipoDte: List<FiscalVentasGrupoResponse>? = null,
    val porReceptor: List<FiscalVentasGrupoResponse>? = null,
    val porDia: List<FiscalDiaResponse>? = null
)
