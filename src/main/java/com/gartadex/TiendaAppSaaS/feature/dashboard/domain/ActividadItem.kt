package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDateTime

/**
 * Una operación (venta o compra) resumida para la lista "Actividad de hoy".
 */
data class ActividadItem(
    val id: Long,
    val numeroInterno: Long,
    val fecha: LocalDateTime,
    val contraparte: String,
    val monto: Decimal
)
