/*
 * Describes one day's activity, with sale and purchase item lists and their totals, as decoded by
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that lacks any key still decodes; both totals are
 * read through DecimalSerializer.
 */
@Serializable
data class ActividadHoyResponse(
    val fecha: String? = null,
    val ventas: List<ActividadItemResponse>? = null,
    val compras: List<ActividadItemResponse>? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalVentas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalCompras: Decimal? = null
)
