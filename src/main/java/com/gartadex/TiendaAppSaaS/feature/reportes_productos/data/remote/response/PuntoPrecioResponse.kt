/*
 * Holds one decoded price point, a date string and a price, each null when the payload leaves it
 * out.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The price is decoded through DecimalSerializer, not through a default serializer.
 */
@Serializable
data class PuntoPrecioResponse(
    val fecha: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val precio: Decimal? = null,
)
