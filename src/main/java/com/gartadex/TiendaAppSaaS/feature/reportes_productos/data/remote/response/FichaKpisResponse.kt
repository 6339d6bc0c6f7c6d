/*
 * Holds five decimal figures decoded from a serialized response, each read through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the input decodes as null instead of
 * failing, and an explicit null is accepted because every type is nullable.
 */
@Serializable
data class FichaKpisResponse(
    @Serializable(with = DecimalSerializer::class)
    val vendidosUnidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val utilidadQ: Decimal? = null
)
