/*
 * Describes a payment intent as a serializable request body with an optional gross amount, a
 * required financial discount and a list of funding sources.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both Decimal fields use DecimalSerializer, and montoBruto defaults to null, so decoding input
 * without it still succeeds.
 */
@Serializable
data class IntencionPagoRequest(
    @Serializable(with = DecimalSerializer::class) val montoBruto: Decimal? = null, 
    @Serializable(with = DecimalSerializer::class) val descuentoFinanciero: Decimal,
    val fuentes: List<FuenteIntencionPagoRequest>
)
