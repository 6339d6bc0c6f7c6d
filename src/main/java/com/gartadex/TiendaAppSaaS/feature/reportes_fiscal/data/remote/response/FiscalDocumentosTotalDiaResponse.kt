package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// Resumen diario (reporte)
@Serializable
data class FiscalDocumentosTotalDiaResponse(
    val fecha: String? = null,
    val cantidad: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoImpuesto: Decimal? = null
)
