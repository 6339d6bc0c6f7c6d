/*
 * Holds one summary record decoded from a remote response with kotlinx.serialization. Its money
 * amounts go through DecimalSerializer, and it carries lists of DesgloseTurnoItem and
 * AperturaGavetaTurnoItem entries.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding works even when any key is missing from the JSON.
 * Missing non-null amounts become Decimal.ZERO, while missing nullable ones stay null, so an
 * absent value stays distinct from zero.
 */
@Serializable
data class ResumenCierreTurnoResponse(
    val aperturaCajaId: Long = 0L,
    val numeroTurno: Long? = null,
    val estadoApertura: String = "",
    @Serializable(with = DecimalSerializer::class)
    val montoInicialDeclarado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoCierreCalculado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoActualFuente: Decimal? = null,
    val desglose: List<DesgloseTurnoItem> = emptyList(),
    @Serializable(with = DecimalSerializer::class)
    val totalIngresos: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalEgresos: Decimal = Decimal.ZERO,
    val cantidadMovimientosTotal: Long = 0L,
    val consumoInternoCantidad: Int? = null,
    @Serializable(with = DecimalSerializer::class)
    val consumoInternoCosto: Decimal? = null,
    val aperturasGaveta: List<AperturaGavetaTurnoItem>? = null,
)
