package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// ════════════════════════════════════════════════════════════════════
// Response
// ════════════════════════════════════════════════════════════════════

@Serializable
data class TransferenciaItemResponse(
    val id: Long,
    val productoId: Long = 0L,
    val productoNombre: String? = null,
    val productoCodigo: String? = null,
    val presentacionId: Long? = null,
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    val unidadMedida: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val cantidadBase: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val valorLinea: Decimal = Decimal.ZERO,
    val observacion: String? = null
)
