/*
 * Pairs a purchase summary with the amount paid for it from the cash box, for shift supervision.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.data

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import kotlinx.serialization.Serializable

/**
 * When the amount is missing from the serialized input, decoding falls back to zero, so the
 * purchase counts as not paid from the cash box.
 */
@Serializable
data class SupervisionCompraItem(
    val compra: CompraResumenResponse,
    // 0 = no se pagó desde caja
    @Serializable(with = DecimalSerializer::class)
    val montoPagadoDesdeCaja: Decimal = Decimal.ZERO,
)
