/*
 * Holds one inventory lot summary decoded with kotlinx.serialization; only id is required, and
 * every other field falls back to null, zero or false when absent.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The four Decimal quantities and costs go through DecimalSerializer, while dates and status
 * values stay raw strings, so any parsing of them happens outside this class.
 */
@Serializable
data class LoteInventarioResumenResponse(
    val id: Long,
    val nombreProducto: String? = null,
    val nombreBodega: String? = null,
    val tipoOrigen: String? = null,
    val referenciaId: Long? = null,
    val numeroLote: String? = null,
    val loteInterno: String? = null,
    val fechaVencimiento: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadInicial: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val cantidadDisponible: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoTotalInicial: Decimal = Decimal.ZERO,
    val agotado: Boolean = false,
    val nombreCreadoPor: String? = null,
    val fechaIngreso: String? = null,
    val requiereVencimiento: Boolean? = null,
    val estadoVencimiento: String? = null,
    val diasParaVencer: Long? = null
)
