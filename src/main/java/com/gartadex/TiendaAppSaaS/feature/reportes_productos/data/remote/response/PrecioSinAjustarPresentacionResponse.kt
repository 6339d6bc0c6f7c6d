/*
 * Decodes, with kotlinx.serialization, one presentation's pricing row for a product report,
 * carrying its price, cost, margin and profit figures as nullable values.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization decodes a payload that omits any key
 * without throwing a missing-field error. Each amount or percentage is read through
 * DecimalSerializer into Decimal, while the ID stays Long and the name stays String.
 */
@Serializable
data class PrecioSinAjustarPresentacionResponse(
    val presentacionId: Long? = null,
    val nombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenAnteriorPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenActualPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gananciaAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gananciaActual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val alzaCosto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioSugerido: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val aumentoPct: Decimal? = null,
)
