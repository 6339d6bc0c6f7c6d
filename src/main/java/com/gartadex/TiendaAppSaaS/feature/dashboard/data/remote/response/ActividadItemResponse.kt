/*
 * Decodes one activity entry; each field defaults to null, so keys missing from the payload still
 * decode.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The amount goes through DecimalSerializer instead of the default numeric decoding.
 */
@Serializable
data class ActividadItemResponse(
    val id: Long? = null,
    val numeroInterno: Long? = null,
    val fecha: String? = null,
    val contraparte: String? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null
)
