/*
 * Serializable request body holding a money source id, payment method, Decimal amount and optional
 * payment reference.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Callers may omit referenciaPago because it defaults to null.
 */
@Serializable
data class FuentePagoRequest(
    val fuenteDineroId: Long,
    val metodoPago: String,
    
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    
    val referenciaPago: String? = null
)
