/*
 * Holds one row of a top-clients report decoded by kotlinx.serialization; total and ticketPromedio
 * are read through DecimalSerializer, and ultimaCompra stays an unparsed string.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that lacks any key still decodes and leaves
 * that field null.
 */
@Serializable
data class TopClienteResponse(
    val clienteId: Long? = null,
    val nombreCompleto: String? = null,
    val nombreNegocio: String? = null,
    val nit: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal? = null,
    val tickets: Long? = null,
    @Serializable(with = DecimalSerializer::class) val ticketPromedio: Decimal? = null,
    val ultimaCompra: String? = null
)
