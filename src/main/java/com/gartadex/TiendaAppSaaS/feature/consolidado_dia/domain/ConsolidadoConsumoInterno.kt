/*
 * Holds one internal consumption entry of the daily consolidated report, with its total cost, who
 * recorded it and an optional cash-opening id.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class ConsolidadoConsumoInterno(
    val fechaRegistro: LocalDateTime?,
    val codigoGasto: String,
    val clasificacionNombre: String?,
    val cuentaContableNombre: String?,
    val descripcion: String,
    val nombreRegistradoPor: String,
    val aperturaCajaId: Long?,
    val costoTotal: Decimal,
)
