/*
 * Serializable line item for a combo's details: product, presentation, quantity and an optional
 * order position.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ComboDetalleItemRequest(
    val productoId: Long,
    val presentacionId: Long,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal,
    val orden: Int? = null,
)
