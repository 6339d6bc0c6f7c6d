/*
 * Holds one point of a dashboard financial series decoded from a remote response, with its total
 * read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Missing JSON keys take the defaults, so they decode as null, except esReal, which becomes true.
 */
@Serializable
data class SerieFinancieraPuntoResponse(
    val periodo: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal? = null,
    val cantidad: Long? = null,
    val esReal: Boolean = true,
)
