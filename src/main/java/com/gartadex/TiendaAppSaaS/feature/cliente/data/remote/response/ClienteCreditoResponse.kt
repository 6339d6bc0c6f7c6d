/*
 * Holds one client's credit data as decoded from a kotlinx-serialization payload: limits,
 * balances, credit permission and the details of the latest credit adjustment, with the amounts
 * decoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so a payload with only id still decodes: amounts become
 * zero and permiteCredito false.
 */
@Serializable
data class ClienteCreditoResponse(
    val id: Long,
    val nombreCompleto: String = "",
    val tipoCliente: String = "REGULAR",

    val tipoAjusteCredito: String = "SIN_AJUSTE",
    val permiteCredito: Boolean = false,

    @Serializable(with = DecimalSerializer::class)
    val limiteCredito: Decimal = Decimal.ZERO,

    @Serializable(with = DecimalSerializer::class)
    val limiteCreditoAnterior: Decimal = Decimal.ZERO,

    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,

    @Serializable(with = DecimalSerializer::class)
    val saldoDisponible: Decimal = Decimal.ZERO,

    val motivoAjusteCredito: String? = null,
    val nombreAutorizador: String? = null,
    val nombreAjustador: String? = null,
    val fechaCreditoAjustado: String? = null
)
