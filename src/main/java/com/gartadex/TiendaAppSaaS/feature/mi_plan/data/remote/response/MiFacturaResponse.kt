/*
 * Holds one record decoded by kotlinx.serialization from a remote response: amounts, discount and
 * surcharge details, dates, status and a nested list of line items.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the JSON decodes as null instead of
 * failing; the four amount fields are read through DecimalSerializer, while the dates, status and
 * currency stay unparsed strings.
 */
@Serializable
data class MiFacturaResponse(
    val id: Long? = null,
    val numeroFormato: String? = null,
    val tipoFactura: String? = null,
    val concepto: String? = null,
    val periodoDesde: String? = null,
    val periodoHasta: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal: Decimal? = null,
    val moneda: String? = null,
    val estado: String? = null,
    val fechaEmision: String? = null,
    val fechaVencimiento: String? = null,
    val fechaPago: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val subtotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val descuentoMonto: Decimal? = null,
    val descuentoDescripcion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val recargoMonto: Decimal? = null,
    val recargoDescripcion: String? = null,
    val lineas: List<LineaFacturaResponse>? = null,
)
