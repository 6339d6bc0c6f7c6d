/*
 * Holds one decoded summary record in which only id is required; every other field gets a default
 * when the payload omits it, and the three amounts are read as Decimal through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null rather than an empty string, so an absent source or creator
 * stays distinguishable from an empty name.
 */
@Serializable
data class DevolucionResumenResponse(
    val id: Long,
    val referencia: String = "",
    val motivo: String = "",
    @Serializable(with = DecimalSerializer::class) val montoTotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val montoEfectivo: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val montoCredito: Decimal = Decimal.ZERO,
    val fuenteDevolucionId: Long? = null,
    val fuenteNombre: String? = null,
    val deudaFiscalPendiente: Boolean = false,
    val fechaCreacion: String = "",
    val creadoPorNombre: String? = null
)
