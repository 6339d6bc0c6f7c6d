package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Saldo actual de una fuente monetaria. Opcionalmente también carga la apertura y el movimiento
 * del turno; cuando no aplican vienen en null.
 */
data class SaldoFuente(
    val id: Long,
    val nombre: String,
    val tipo: TipoFuenteResumen,
    val saldo: Decimal,
    /** El turno de esta fuente está abierto en este momento. */
    val operandoAhora: Boolean = false,
    val montoApertura: Decimal? = null,
    val movimientoTurno: Decimal? = null,
)
