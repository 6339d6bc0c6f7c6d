/*
 * Holds a response decoded with kotlinx.serialization that carries a client's identity, received,
 * applied and change amounts, balances before and after, sale counts and a list of
 * AbonoMasivoVentaItemResponse entries.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes. Received amount and
 * balances fall back to null, montoAplicado and cambio fall back to Decimal.ZERO, and detalle
 * falls back to an empty list. Each Decimal is read through DecimalSerializer.
 */
@Serializable
data class AbonoMasivoResponse(
    val clienteId: Long = 0,
    val nombreCliente: String? = null,
    val tipoPago: String? = null,
    @Serializable(with = DecimalSerializer::class) val montoRecibido: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val montoAplicado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val cambio: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val saldoClienteAntes: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoClienteDespues: Decimal? = null,
    val cantidadVentasAfectadas: Int = 0,
    val ventasSaldadas: Int = 0,
    val fechaCobro: String? = null,
    val resumen: String? = null,
    val detalle: List<AbonoMasivoVentaItemResponse> = emptyList()
)
