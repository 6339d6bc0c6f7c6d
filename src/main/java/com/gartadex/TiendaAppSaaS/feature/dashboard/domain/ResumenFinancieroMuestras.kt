package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa

/** Posición con solo activos: totales y neta calculados, sin pasivos ni conteos. */
fun PosicionFinanciera(
    efectivoBancos: Decimal,
    porCobrarClientes: Decimal,
    prestamosPorCobrar: Decimal = Decimal.ZERO,
): PosicionFinanciera {
    val activo = efectivoBancos - (Decimal.ZERO - porCobrarClientes) - (Decimal.ZERO - prestamosPorCobrar)
    return PosicionFinanciera.vacia().copy(
        efectivoBancos = efectivoBancos,
        porCobrarClientes = porCobrarClientes,
        prestamosPorCobrar = prestamosPorCobrar,
        totalActivo = activo,
        posicionNeta = activo,
    )
}

/** Resumen de hoy con solo los saldos de dinero. */
fun ResumenFinanciero(saldoTotal: Decimal, saldosPorFuente: List<SaldoFuente>): ResumenFinanciero =
    ResumenFinanciero.vacio(hoyEmpresa()).copy(saldoTotal = saldoTotal, saldosPorFuente = saldosPorFuente)

/** Saldo de una fuente sin id (id 0). */
fun SaldoFuente(
    nombre: String,
    tipo: TipoFuenteResumen,
    saldo: Decimal,
    operandoAhora: Boolean,
    movimientoTurno: Decimal?,
): SaldoFuente = SaldoFuente(id = 0L, nombre = nombre, tipo = tipo, saldo = saldo, operandoAhora = operandoAhora, movimientoTurno = movimientoTurno)
