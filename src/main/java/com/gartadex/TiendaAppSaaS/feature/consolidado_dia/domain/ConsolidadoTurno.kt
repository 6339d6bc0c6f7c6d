package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

// Una fila del consolidado por cada apertura (turno) de caja.
data class ConsolidadoTurno(
    val aperturaCajaId: Long,
    val numeroTurno: Long?,
    val cajaNombre: String,
    val cajeroNombre: String,
    val fechaHoraApertura: LocalDateTime?,
    val fechaHoraCierre: LocalDateTime?,
    val estadoApertura: String,
    val cerrado: Boolean,
    val montoInicialDeclarado: Decimal,
    val montoCierreCalculado: Decimal,
    val montoCierreDeclarado: Decimal,
    val diferenciaCierre: Decimal,
    val diferenciaEstado: String?,
    val diferenciaJustificacion: String?,
    val diferenciaResueltaPor: String?,
    val ventasEfectivo: Decimal,
    val ventasTarjeta: Decimal,
    val ventasTransferencia: Decimal,
    val ventasCredito: Decimal,
    val ventasTotal: Decimal,
    val cantidadVentas: Int
)
