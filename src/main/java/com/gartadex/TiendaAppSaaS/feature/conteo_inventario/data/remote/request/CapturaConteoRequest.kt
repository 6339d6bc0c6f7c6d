/*
 * Serializable request body for one captured count: a product id and a quantity, plus optional
 * presentation and warehouse ids that default to null.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * cantidad is encoded and decoded through DecimalSerializer instead of a default serializer.
 */
@Serializable
data class CapturaConteoRequest(
    val productoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    val presentacionId: Long? = null,
    val bodegaId: Long? = null
)
