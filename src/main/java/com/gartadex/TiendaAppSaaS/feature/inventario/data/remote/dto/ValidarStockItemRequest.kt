/*
 * Serializable stock-validation item pairing a product id with a quantity, which is encoded and
 * decoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ValidarStockItemRequest(
    val productoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
)
