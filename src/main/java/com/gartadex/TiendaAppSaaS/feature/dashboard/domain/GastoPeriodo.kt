package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDate

/**
 * Gasto dentro del rango analítico.
 */
data class GastoPeriodo(
    val gastoId: Long,
    val codigo: String,
    val fechaGasto: LocalDate,
    val descripcion: String,
    val proveedorDescripcion: String?,
    val cuentaContable: String?,
    val clasificacionContable: String?,
    val montoTotal: Decimal
)
