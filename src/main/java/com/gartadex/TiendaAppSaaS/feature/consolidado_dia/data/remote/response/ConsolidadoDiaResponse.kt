/*
 * Carries one consolidated report as decoded by kotlinx.serialization, with no logic of its own.
 * Top-level fields are counts, flags and date-like strings. Money fields are Decimal values read
 * through DecimalSerializer. Nested lists hold the row response types named in the list
 * properties. Readers get the raw decoded values, so any defaulting, summing or formatting happens
 * in the code that consumes this class.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ConsolidadoDiaResponse(
    val fechaOperativa: String? = null,
    val generadoEn: String? = null,
    val definitivo: Boolean? = null,
    val turnosCerrados: Int? = null,
    val turnosAbiertos: Int? = null,
    val cajasOperando: String? = null,

    @Serializable(with = DecimalSerializer::class)
    val ventasEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasTarjeta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasCredito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasTotal: Decimal? = null,
    val cantidadVentas: Int? = null,

    @Serializable(with = DecimalSerializer::class)
    val fondoInicial: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val entradaVentasEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val entradaAbonosEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val entradaOtrosEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val salidaComprasEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val salidaPagosComprasAntEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val salidaGastosEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val salidaOtrosEfectivo: Decimal? = null,

    @Serializable(with = DecimalSerializer::class)
    val efectivoEsperado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val efectivoDeclarado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val faltantes: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val sobrantes: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val diferenciaNeta: Decimal? = null,
    val turnosConFaltante: Int? = null,
    val turnosConSobrante: Int? = null,

    val turnos: List<ConsolidadoTurnoRowResponse>? = null,
    val compras: List<ConsolidadoCompraRowResponse>? = null,
    val pagosComprasAnteriores: List<ConsolidadoPagoCompraRowResponse>? = null,
    val gastos: List<ConsolidadoGastoRowResponse>? = null,
    val consumosInternos: List<ConsolidadoConsumoInternoRowResponse>? = null,
    val aperturasGaveta: List<ConsolidadoAperturaGavetaRowResponse>? = null,
    val movimientosManuales: List<ConsolidadoMovimientoRowResponse>? = null,
    val abonos: List<ConsolidadoAbonoRowResponse>? = null,

    val comprasCantidad: Int? = null,
    @Serializable(with = DecimalSerializer::class)
    val comprasTotalFacturado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val comprasPagadoEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val comprasPagadoTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val comprasPagadoOtros: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val comprasSaldoCredito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val pagosAntEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val pagosAntTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val pagosAntOtros: Decimal? = null,
    val consumoInternoCantidad: Int? = null,
    @Serializable(with = DecimalSerializer::class)
    val consumoInternoCosto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gastosEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gastosTarjeta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gastosTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val gastosTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val manualesIngresos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val manualesEgresos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val abonosEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val abonosTarjeta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val abonosTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val abonosTotal: Decimal? = null,
)
