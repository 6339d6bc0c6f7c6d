/*
 * Holds one summary record decoded with kotlinx.serialization, where the three amounts go through
 * DecimalSerializer into Decimal values.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; a missing fechaLimite stays null, while other missing
 * fields become empty strings or Decimal.ZERO.
 */
@Serializable
data class PrestamoResumenResponse(
    val id: Long,
    val numeroPrestamo: String = "",
    val tipo: String = "",
    val contraparteTipo: String = "",
    val contraparteNombre: String = "",
    @Serializable(with = DecimalSerializer::class) val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val totalPagado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val saldoPendiente: Decimal = Decimal.ZERO,
    val estadoPago: String = "",
    val fechaPrestamo: String = "",
    val fechaLimite: String? = null
)
