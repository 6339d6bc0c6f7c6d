/*
 * Models one reading entry from a remote response, decoded by kotlinx.serialization, with factor
 * parsed through the custom DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload that omits a key or sends null
 * still decodes.
 */
@Serializable
data class LecturaResponse(
    val presentacionId: Long? = null,
    val nombre: String? = null,
    // factor = cantidad de unidades base equivalentes por una lectura.
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null
)
