/*
 * Models a client's account statement decoded with kotlinx.serialization, with money fields parsed
 * through DecimalSerializer and a default on every property.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, a missing key falls back to zero, empty or null, and a
 * missing ventas gives an empty list that callers can iterate without null checks.
 */
@Serializable
data class EstadoCuentaResponse(
    val clienteId: Long = 0,
    val nombreCliente: String = "",
    val nit: String? = null,
    val permiteCredito: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val limiteCredito: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val saldoPendienteTotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val saldoDisponible: Decimal = Decimal.ZERO,
    val cantidadVentasConSaldo: Int = 0,
    @Serializable(with = DecimalSerializer::class) val totalPorCobrar: Decimal = Decimal.ZERO,
    val proximoVencimiento: String? = null,
    val ventas: List<EstadoCuentaVentaItemResponse> = emptyList()
)
