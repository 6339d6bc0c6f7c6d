/*
 * Holds one closing summary of a cash session as it arrives from a serialized payload, with no
 * logic of its own. Amounts pass through DecimalSerializer rather than a built-in number
 * serializer. Date and time fields stay as plain strings and are not parsed here. Counts are Int
 * and identifiers are Long.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes: a missing aperturaId
 * becomes 0 and every other missing field becomes null. Callers must therefore handle null on each
 * amount, count and text field. The per-property DecimalSerializer applies only to non-null
 * values, so a null amount decodes to null.
 */
@Serializable
data class CierreTicketResponse(
    val aperturaId: Long = 0,
    val numeroTurno: Long? = null,
    val cajeroNombre: String? = null,
    val cajaNombre: String? = null,
    val fechaHoraApertura: String? = null,
    val fechaHoraCierre: String? = null,
    val duracionMinutos: Long? = null,
    @Serializable(DecimalSerializer::class) val montoInicialDeclarado: Decimal? = null,
    @Serializable(DecimalSerializer::class) val montoCierreDeclarado: Decimal? = null,
    @Serializable(DecimalSerializer::class) val montoCierreCalculado: Decimal? = null,
    @Serializable(DecimalSerializer::class) val diferenciaCierre: Decimal? = null,
    val diferenciaEstado: String? = null,
    @Serializable(DecimalSerializer::class) val cierreVentasEfectivo: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreVentasTarjeta: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreVentasTransferencia: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreVentasCredito: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreVentasTotal: Decimal? = null,
    val cierreCantidadVentas: Int? = null,
    @Serializable(DecimalSerializer::class) val cierreAbonosTotal: Decimal? = null,
    val cierreCantidadAbonos: Int? = null,
    @Serializable(DecimalSerializer::class) val cierreGastosTotal: Decimal? = null,
    val cierreCantidadGastos: Int? = null,
    @Serializable(DecimalSerializer::class) val cierreComprasHoyTotal: Decimal? = null,
    val cierreCantidadComprasHoy: Int? = null,
    @Serializable(DecimalSerializer::class) val cierrePagosComprasAntTotal: Decimal? = null,
    val cierreCantidadPagosComprasAnt: Int? = null,
    @Serializable(DecimalSerializer::class) val cierreOtrosIngresos: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreOtrosEgresos: Decimal? = null,
    @Serializable(DecimalSerializer::class) val cierreFlujoCajaTurno: Decimal? = null,
)
