/*
 * Describes the sales of one product presentation as read from a remote response; its four numeric
 * amounts are decoded into Decimal by DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a response that lacks any key still decodes, and callers
 * must handle each null.
 */
@Serializable
data class VentaPresentacionResponse(
    val presentacionId: Long? = null,
    val nombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasQ: Decimal? = null,
)
