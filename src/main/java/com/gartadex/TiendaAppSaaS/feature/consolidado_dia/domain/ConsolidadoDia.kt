/*
 * Holds the complete snapshot of one operating day as an immutable data class: header data (the
 * operating date, when it was generated, whether it is definitive), already computed shift and
 * cash totals as Decimal values, per-section detail lists and audit counters. Only aperturasGaveta
 * has a default value (an empty list), so whoever builds it must supply every other field. The two
 * derived properties below read only the turnos list and are recomputed on each access.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Modelo completo del dia operativo.
 *
 * Las pistas de auditoria son contadores/importes simples; el detalle se
 * consume desde las listas por seccion.
 */
data class ConsolidadoDia(
    val fechaOperativa: LocalDate,
    val generadoEn: LocalDateTime,
    val definitivo: Boolean,

    // --- Turnos ---
    val turnosCerrados: Int,
    val turnosAbiertos: Int,
    val cajasOperando: String,
    val ventasEfectivo: Decimal,
    val ventasTarjeta: Decimal,
    val ventasTransferencia: Decimal,
    val ventasCredito: Decimal,
    val ventasTotal: Decimal,
    val cantidadVentas: Int,

    // --- Efectivo ---
    val fondoInicial: Decimal,
    val entradaVentasEfectivo: Decimal,
    val entradaAbonosEfectivo: Decimal,
    val entradaOtrosEfectivo: Decimal,
    val salidaComprasEfectivo: Decimal,
    val salidaPagosComprasAntEfectivo: Decimal,
    val salidaGastosEfectivo: Decimal,
    val salidaOtrosEfectivo: Decimal,
    val efectivoEsperado: Decimal,
    val efectivoDeclarado: Decimal,
    val faltantes: Decimal,
    val sobrantes: Decimal,
    val diferenciaNeta: Decimal,
    val turnosConFaltante: Int,
    val turnosConSobrante: Int,

    // --- Secciones de detalle ---
    val turnos: List<ConsolidadoTurno>,
    val compras: List<ConsolidadoCompra>,
    val pagosComprasAnteriores: List<ConsolidadoPagoCompra>,
    val gastos: List<ConsolidadoGasto>,
    val consumosInternos: List<ConsolidadoConsumoInterno>,
    val aperturasGaveta: List<ConsolidadoAperturaGaveta> = emptyList(),
    val movimientosManuales: List<ConsolidadoMovimiento>,

    // --- Pistas de auditoria ---
    val abonos: List<ConsolidadoAbono>,
    val comprasCantidad: Int,
    val comprasTotalFacturado: Decimal,
    val comprasPagadoEfectivo: Decimal,
    val comprasPagadoTransferencia: Decimal,
    val comprasPagadoOtros: Decimal,
    val comprasSaldoCredito: Decimal,
    val pagosAntEfectivo: Decimal,
    val pagosAntTransferencia: Decimal,
    val pagosAntOtros: Decimal,
    val consumoInternoCantidad: Int,
    val consumoInternoCosto: Decimal,
    val gastosEfectivo: Decimal,
    val gastosTarjeta: Decimal,
    val gastosTransferencia: Decimal,
    val gastosTotal: Decimal,
    val manualesIngresos: Decimal,
    val manualesEgresos: Decimal,
    val abonosEfectivo: Decimal,
    val abonosTarjeta: Decimal,
    val abonosTransferencia: Decimal,
    val abonosTotal: Decimal,
) {
    // True when the turnos list is empty, whatever the other lists or totals hold; for example, a
    // day with two compras and no turnos still counts as empty.
    val vacio: Boolean get() = turnos.isEmpty()
    // Builds a new list on each call, keeping the turnos whose cerrado flag is false; its size is
    // not checked against the turnosAbiertos counter.
    val turnosSinCerrar: List<ConsolidadoTurno> get() = turnos.filterNot { it.cerrado }
}
