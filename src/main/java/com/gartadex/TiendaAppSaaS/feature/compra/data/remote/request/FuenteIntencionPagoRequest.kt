/*
 * Serializable request body holding one money source id, a payment method name and an amount,
 * which is encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class FuenteIntencionPagoRequest(
    val fuenteDineroId: Long,
    val metodoPago: String,
    
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal
)
