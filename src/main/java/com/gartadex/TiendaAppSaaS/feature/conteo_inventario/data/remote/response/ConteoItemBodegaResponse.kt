/*
 * Describes one decoded response row keyed by bodegaId, pairing the system quantity, the counted
 * quantity and their difference, each read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys still decode: bodegaId becomes 0L and the other
 * fields become null rather than zero.
 */
@Serializable
data class ConteoItemBodegaResponse(
    val bodegaId: Long = 0L,
    val bodegaNombre: String? = null,
    val estado: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadSistema: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadContada: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val diferencia: Decimal? = null
)
