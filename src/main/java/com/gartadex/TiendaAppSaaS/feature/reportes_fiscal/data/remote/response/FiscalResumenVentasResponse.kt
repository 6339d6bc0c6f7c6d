package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resumen fiscal de ventas.
 */
@Serializable
data class FiscalResumenVentasResponse(
    val documentos: Long? = null,
    @Serializable(with = DecimalSerializer::class) val facturado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ivaDebito: Decimal? = null,
    val afiliacionIva: String? = null
)
