package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// ── Resumen del día ─────────────────────────────────────────────────────

@Serializable
data class FiscalDiaResponse(
    val fecha: String?          = null,
    val documentos: Long?       = null,
    @Serializable(with = DecimalSerializer::class) val ventas: Decimal?      = null,
    @Serializable(with = DecimalSerializer::class) val ivaDebito: Decimal?   = null,
    val facturasCompra: Long?   = null,
    @Serializable(with = DecimalSerializer::class) val compras: Decimal?     = null,
    @Serializable(with = DecimalSerializer::class) val ivaCredito: Decimal?  = null
)
