/*
 * Response row for one cash denomination, holding its value, a count and a subtotal, with both
 * amounts converted through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so decoding still succeeds when a field is missing from the
 * payload.
 */
@Serializable
data class DetalleEfectivoItem(
    @Serializable(with = DecimalSerializer::class) val denominacion: Decimal = Decimal.ZERO,
    val cantidad: Int = 0,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal = Decimal.ZERO
)
