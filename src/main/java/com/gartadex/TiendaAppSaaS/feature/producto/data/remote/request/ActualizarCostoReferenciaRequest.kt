/*
 * Serializable request body holding a single reference cost price, whose Decimal value is encoded
 * and decoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ActualizarCostoReferenciaRequest(
    @Serializable(with = DecimalSerializer::class) val precioCostoReferencia: Decimal
)
