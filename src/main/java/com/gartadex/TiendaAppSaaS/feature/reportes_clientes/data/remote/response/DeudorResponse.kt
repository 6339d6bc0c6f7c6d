/*
 * Holds one debtor entry decoded with kotlinx.serialization for client reports; every field
 * defaults to null, so keys missing from the payload decode as null instead of failing.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both balances go through DecimalSerializer instead of the default encoding.
 */
@Serializable
data class DeudorResponse(
    val clienteId: Long? = null,
    val nombreCompleto: String? = null,
    val nombreNegocio: String? = null,
    val nit: String? = null,
    @Serializable(with = DecimalSerializer::class) val saldoPendiente: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoDisponible: Decimal? = null,

    val diasVencido: Int? = null,

    val bloqueado: Boolean? = null
)
