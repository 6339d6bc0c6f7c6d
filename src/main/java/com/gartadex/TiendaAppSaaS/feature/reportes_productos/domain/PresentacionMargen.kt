/*
 * Value record for one presentation: nullable current figures (precioVenta, margenHoyPct,
 * gananciaHoyQ, margenRealPct) sit beside the non-null totals vendidas, ventasQ and utilidadQ.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class PresentacionMargen(
    val presentacionId: Long,
    val nombre: String,
    val factor: Decimal,
    val activa: Boolean,
    val precioVenta: Decimal?,
    val margenHoyPct: Decimal?,
    val gananciaHoyQ: Decimal?,
    val vendidas: Decimal,
    val ventasQ: Decimal,
    val utilidadQ: Decimal,
    val margenRealPct: Decimal?,
)
