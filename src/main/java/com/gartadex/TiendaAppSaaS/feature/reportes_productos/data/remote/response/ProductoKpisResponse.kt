/*
 * Describes a product KPI payload decoded with kotlinx.serialization: the four Decimal fields go
 * through DecimalSerializer, and motor and fuga nest their own response types.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that lacks any of these keys still decodes.
 */
@Serializable
data class ProductoKpisResponse(
    @Serializable(with = DecimalSerializer::class) val utilidadBrutaQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadDeltaPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val margenPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val concentracionTop5Pct: Decimal? = null,
    val motor: MotorResponse? = null,
    val fuga: FugaResponse? = null
)
