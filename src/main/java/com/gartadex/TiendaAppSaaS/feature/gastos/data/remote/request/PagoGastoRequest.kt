/*
 * Serializable payload with a money-source id, payment method and amount, where monto is encoded
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * referenciaPago and observacion default to null, so callers may leave them out.
 */
@Serializable
data class PagoGastoRequest(
    val fuenteDineroId: Long,
    val metodoPago: String,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val referenciaPago: String? = null,
    val observacion: String? = null
)
