/*
 * Immutable value record holding a Decimal monto, a nullable fechaPago and tipoPago, two name
 * strings and a Long numeroInternoVenta.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class ConsolidadoAbono(
    val fechaPago: LocalDateTime?,
    val nombreCliente: String,
    val numeroInternoVenta: Long,
    val nombreRecibioPor: String,
    val tipoPago: String?,
    val monto: Decimal
)
