/*
 * Describes one combo level as a kotlinx-serializable request body, holding unit ids, quantity
 * bounds, a sale price, a flag, an optional order and its nested figure requests.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The three Decimal amounts are encoded and decoded through DecimalSerializer, and id and orden
 * default to null, so callers can leave them out when building the request.
 */
@Serializable
data class NivelComboRequest(
    val id: Long? = null,
    val nombreUnidadMedidaId: Long,
    val unidadMedidaRepartoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val topeCantidad: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinima: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal,
    val pesoPlano: Boolean,
    val orden: Int? = null,
    val figuras: List<FiguraNivelRequest>
)
