/*
 * Holds one decoded record of a response describing a purchase line and its cost figures, built by
 * kotlinx.serialization from the class's generated serializer. Each property is nullable and
 * defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, a payload that omits any key still decodes, leaving that
 * property null. Each Decimal property is read and written through DecimalSerializer, not through
 * the type's default serializer.
 */
@Serializable
data class EventoCostoRegaliaResponse(
    val compraId: Long? = null,
    val numeroCompra: Long? = null,
    val proveedorNombre: String? = null,
    val fecha: String? = null,
    val tipoLinea: String? = null,
    val presentacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val valorLinea: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoCorrecto: Decimal? = null,
    val fuenteCostoCorrecto: String? = null,
    @Serializable(with = DecimalSerializer::class) val costoEscrito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val variacionPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesAfectadas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadInfladaQ: Decimal? = null,
    val arrastrado: Boolean? = null,
)
