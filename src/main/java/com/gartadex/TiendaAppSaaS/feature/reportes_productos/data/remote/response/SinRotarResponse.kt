/*
 * Holds a decoded report payload as a kotlinx.serialization model, with the Decimal total read
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits any of these keys still decodes.
 */
@Serializable
data class SinRotarResponse(
    val total: Long? = null,
    @Serializable(with = DecimalSerializer::class) val valorParadoTotal: Decimal? = null,
    val items: List<SinRotarItemResponse>? = null
)
