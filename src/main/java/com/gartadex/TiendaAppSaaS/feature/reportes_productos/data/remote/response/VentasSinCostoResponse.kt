/*
 * Holds a decoded report response with a period, integer counts, two Decimal amounts read through
 * DecimalSerializer, and a list of per-product entries.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the payload decodes to null instead of
 * failing deserialization.
 */
@Serializable
data class VentasSinCostoResponse(
    val periodo: PeriodoResponse? = null,
    val totalProductos: Int? = null,
    val lineas: Int? = null,
    @Serializable(with = DecimalSerializer::class) val cobradoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoEstimadoQ: Decimal? = null,
    val productosAunSinCosto: Int? = null,
    val items: List<VentaSinCostoProductoResponse>? = null
)
