/*
 * Holds one conteo item as decoded from a remote response with kotlinx.serialization, nesting its
 * registros and bodegas lists.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so kotlinx.serialization rejects input that leaves it out. Any other
 * field left out falls back to its default: productoId becomes 0 and the rest become null. All six
 * Decimal fields are decoded and encoded through DecimalSerializer, which sets their wire format.
 */
@Serializable
data class ConteoItemResponse(
    val id: Long,
    val productoId: Long = 0,
    val productoNombre: String? = null,
    val productoCodigo: String? = null,
    val unidadMedida: String? = null,
    val estado: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadSistema: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadContada: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val diferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoReferenciaEstimado: Decimal? = null,
    val origenCosto: String? = null,
    val fechaInicioConteo: String? = null,
    val fechaFinConteo: String? = null,
    val terminadoPor: Long? = null,
    val puedeVerCostoUnitario: Boolean? = null,
    val puedeVerCostoTotal: Boolean? = null,
    val registros: List<ConteoRegistroResponse>? = null,
    val bodegas: List<ConteoItemBodegaResponse>? = null
)
