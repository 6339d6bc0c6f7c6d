/*
 * Domain model of one invoice, with its amounts, state, dates and lines.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Dates stay unparsed strings, and breakdown amounts default to null and lines to empty when not
 * supplied.
 */
data class MiFactura(
    val id: Long,
    val numero: String,
    val concepto: String,
    val periodoDesde: String?,
    val periodoHasta: String?,
    val total: Decimal,
    val estado: EstadoFactura,
    val fechaEmision: String?,
    val fechaVencimiento: String?,
    val fechaPago: String?,
    val subtotal: Decimal? = null,
    val descuento: Decimal? = null,
    val descuentoDescripcion: String? = null,
    val recargo: Decimal? = null,
    val recargoDescripcion: String? = null,
    val lineas: List<LineaFactura> = emptyList()
)
