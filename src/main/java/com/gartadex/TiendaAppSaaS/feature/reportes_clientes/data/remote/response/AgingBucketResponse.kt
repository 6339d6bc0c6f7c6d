/*
 * Response model holding rango, monto and clientes; each field is nullable and defaults to null,
 * so a response that omits any of them still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * monto is read and written through DecimalSerializer rather than a built-in serializer.
 */
@Serializable
data class AgingBucketResponse(
    val rango: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null,
    val clientes: Long? = null
)
