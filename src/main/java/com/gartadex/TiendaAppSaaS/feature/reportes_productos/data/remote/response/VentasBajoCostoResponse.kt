/*
 * Holds a below-cost sales report payload as decoded by kotlinx.serialization: product counts,
 * Decimal totals and per-product items.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the payload decodes as null rather than
 * failing, and the Decimal fields are parsed through DecimalSerializer.
 */
@Serializable
data class VentasBajoCostoResponse(
    val totalProductos: Int? = null,

    @Serializable(with = DecimalSerializer::class)
    val perdidaTotalQ: Decimal? = null,

    val dudosoProductos: Int? = null,

    @Serializable(with = DecimalSerializer::class)
    val dudosoPerdidaQ: Decimal? = null,

    val bajoCostoProductos: Int? = null,

    @Serializable(with = DecimalSerializer::class)
    val bajoCostoPerdidaQ: Decimal? = null,

    val items: List<VentaBajoCostoProductoResponse>? = null
)
