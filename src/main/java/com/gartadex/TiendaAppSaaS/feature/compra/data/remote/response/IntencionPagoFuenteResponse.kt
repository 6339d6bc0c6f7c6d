/*
 * Carries one money source with its payment method and amount, decoded from JSON by
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to 0L, null or Decimal.ZERO; the amount is
 * decoded by DecimalSerializer.
 */
@Serializable
data class IntencionPagoFuenteResponse(
    val fuenteDineroId: Long = 0L,
    val nombreFuente: String? = null,
    val metodoPago: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO
)
