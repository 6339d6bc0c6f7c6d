/*
 * Defines one serializable request item carrying a product, an optional presentation and a
 * quantity, with every decimal field encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only productoId, nombreProducto and cantidad must be supplied, while every presentation and unit
 * field defaults to null, so an item can be built without any presentation data.
 */
@Serializable
data class ConsumoInternoItemRequest(
    val productoId: Long,
    val nombreProducto: String,
    val presentacionId: Long? = null,
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    val unidadMedidaAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal
)
