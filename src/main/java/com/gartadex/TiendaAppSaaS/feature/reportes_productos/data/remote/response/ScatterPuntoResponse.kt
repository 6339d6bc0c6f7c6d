/*
 * Describes one product's point in a scatter report, decoded with kotlinx.serialization; the four
 * Decimal fields go through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload missing a key still decodes and callers must handle
 * null values.
 */
@Serializable
data class ScatterPuntoResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val margenPct: Decimal? = null,
    val cuadrante: String? = null,
)
