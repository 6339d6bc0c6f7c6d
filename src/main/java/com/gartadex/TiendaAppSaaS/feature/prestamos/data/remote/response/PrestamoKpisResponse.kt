/*
 * Carries three decimal amounts and two counts, decoded by kotlinx.serialization from a remote
 * response.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so a response that omits any key still decodes, and the three
 * amounts are read through DecimalSerializer.
 */
@Serializable
data class PrestamoKpisResponse(
    @Serializable(with = DecimalSerializer::class)
    val totalPorCobrar: Decimal = Decimal.ZERO,

    @Serializable(with = DecimalSerializer::class)
    val totalPorPagar: Decimal = Decimal.ZERO,

    @Serializable(with = DecimalSerializer::class)
    val balanceNeto: Decimal = Decimal.ZERO,

    val conteoCobrar: Long = 0,
    val conteoPagar: Long = 0
)
