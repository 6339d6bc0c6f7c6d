/*
 * Serializable record that pairs a product id and name with two Decimal values, utilidadQ and
 * margenPct.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the input decode as null instead of failing,
 * and the Decimal fields decode through DecimalSerializer.
 */
@Serializable
data class TopUtilidadResponse(
    val productoId: Long?    = null,
    val nombre:     String?  = null,
    @Serializable(with = DecimalSerializer::class) val utilidadQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val margenPct: Decimal? = null
)
