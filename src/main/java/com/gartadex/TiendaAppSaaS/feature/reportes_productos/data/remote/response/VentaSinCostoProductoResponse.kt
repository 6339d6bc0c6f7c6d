/*
 * Holds one product's entry in a report of sales lacking a cost, decoded from JSON, with amount
 * fields read through DecimalSerializer and per-line detail nested as VentaSinCostoLineaResponse
 * items.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the payload decodes as
 * null instead of failing.
 */
@Serializable
data class VentaSinCostoProductoResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    val lineas: Int? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cobradoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoReferenciaActual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoEstimadoQ: Decimal? = null,
    val aunSinCosto: Boolean? = null,
    val ultimaVenta: String? = null,
    val detalle: List<VentaSinCostoLineaResponse>? = null,
    val urlThumbnail: String? = null,
)
