/*
 * Holds one product's figures decoded from a remote response with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any key still decodes; both Decimal fields go
 * through DecimalSerializer.
 */
@Serializable
data class MotorResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    @Serializable(DecimalSerializer::class)
    val utilidadQ: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    val porcentajeDeUtilidad: Decimal? = null
)
