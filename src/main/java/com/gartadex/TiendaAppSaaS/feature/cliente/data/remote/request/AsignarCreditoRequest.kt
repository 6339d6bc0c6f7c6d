/*
 * Serializable body carrying a Decimal limiteCredito, written through DecimalSerializer, and a
 * string motivo; serialized keys follow the property names.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AsignarCreditoRequest(
    @Serializable(with = DecimalSerializer::class)
    val limiteCredito: Decimal,
    val motivo: String
)
