/*
 * Holds one payment made against an expense, as read from a remote response through
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so a missing JSON key decodes as zero, empty text or null
 * instead of failing; monto is read through DecimalSerializer.
 */
@Serializable
data class PagoGastoResumenResponse(
    val id: Long,
    val fuenteDineroId: Long = 0,
    val nombreFuenteDinero: String = "",
    val aperturaCajaId: Long? = null,
    val movimientoFuenteId: Long? = null,
    val metodoPago: String = "",
    @Serializable(with = DecimalSerializer::class) val monto: Decimal = Decimal.ZERO,
    val referenciaPago: String? = null,
    val observacion: String? = null,
    val fechaPago: String = "",
    val nombreRegistradoPor: String = ""
)
