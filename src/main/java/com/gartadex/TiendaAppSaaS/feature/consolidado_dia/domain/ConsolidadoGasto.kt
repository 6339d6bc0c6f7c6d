/*
 * Carries one expense entry for the daily consolidation as immutable data, where payment date,
 * classification, account name and payment method may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDateTime

data class ConsolidadoGasto(
    val fechaPago: LocalDateTime?,
    val codigoGasto: String,
    val clasificacionNombre: String?,
    val cuentaContableNombre: String?,
    val descripcion: String,
    val nombreRegistradoPor: String,
    val metodoPago: String?,
    val monto: Decimal
)
