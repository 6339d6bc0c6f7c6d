/*
 * Models a payment-intent reply decoded with kotlinx.serialization, carrying a gross amount and
 * financial discount read through DecimalSerializer, plus its list of payment sources.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so a reply missing any key still decodes, with zero amounts or an
 * empty source list.
 */
@Serializable
data class IntencionPagoResponse(
    @Serializable(with = DecimalSerializer::class) val montoBruto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val descuentoFinanciero: Decimal = Decimal.ZERO,
    val fuentes: List<IntencionPagoFuenteResponse> = emptyList()
)
