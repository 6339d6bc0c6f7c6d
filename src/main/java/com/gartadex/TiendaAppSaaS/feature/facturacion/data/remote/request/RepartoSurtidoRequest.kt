/*
 * Serializable request body that carries one combo's id, level id and quantity, together with a
 * list of ItemRepartoRequest entries.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * comboCantidad is encoded and decoded through DecimalSerializer.
 */
@Serializable
data class RepartoSurtidoRequest(
    val comboId: Long,
    val comboNivelId: Long,
    @Serializable(with = DecimalSerializer::class)
    val comboCantidad: Decimal,
    val items: List<ItemRepartoRequest>
)
