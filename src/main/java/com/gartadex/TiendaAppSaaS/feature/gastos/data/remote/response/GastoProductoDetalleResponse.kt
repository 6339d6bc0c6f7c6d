/*
 * Holds one product line of an expense as decoded from a remote payload, with its quantity and
 * costs read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any missing field: null for product
 * and presentation data, an empty name, and zero for amounts.
 */
@Serializable
data class GastoProductoDetalleResponse(
    val productoId: Long? = null,
    val nombreProducto: String = "",
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadPresentacion: Decimal? = null,
    val unidadMedidaAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val costoTotal: Decimal = Decimal.ZERO
)
