/*
 * Monthly entry decoded by kotlinx.serialization, pairing the mes text with a Decimal read through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so a missing key still decodes.
 */
@Serializable
data class MargenMensualResponse(
    val mes: String? = null,
    @Serializable(with = DecimalSerializer::class) val margenPct: Decimal? = null,
)
