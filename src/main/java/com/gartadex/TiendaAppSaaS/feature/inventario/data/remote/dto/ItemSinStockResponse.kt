/*
 * Carries a product id with requested and available quantities, both decoded through
 * DecimalSerializer by kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * productoId has no default, so input must supply it, while either quantity falls back to
 * Decimal.ZERO when absent.
 */
@Serializable
data class ItemSinStockResponse(
    val productoId: Long,
    @Serializable(with = DecimalSerializer::class) val cantidadSolicitada: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val cantidadDisponible: Decimal = Decimal.ZERO,
)
