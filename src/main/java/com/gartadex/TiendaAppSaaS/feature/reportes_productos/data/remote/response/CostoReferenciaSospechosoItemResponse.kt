/*
 * Holds one product's cost figures as decoded from JSON by kotlinx.serialization, with nested
 * event items.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits any key still decodes. The Decimal
 * properties are read and written through DecimalSerializer rather than a built-in serializer, and
 * eventos nests EventoCostoRegaliaResponse items.
 */
@Serializable
data class CostoReferenciaSospechosoItemResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    val tipo: String? = null,
    @Serializable(with = DecimalSerializer::class) val costoReferenciaActual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoCorrecto: Decimal? = null,
    val fuenteCostoCorrecto: String? = null,
    @Serializable(with = DecimalSerializer::class) val costoUsado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val variacionPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesAfectadas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadInfladaQ: Decimal? = null,
    val arrastrado: Boolean? = null,
    val eventos: List<EventoCostoRegaliaResponse>? = null,
    val urlThumbnail: String? = null
)
