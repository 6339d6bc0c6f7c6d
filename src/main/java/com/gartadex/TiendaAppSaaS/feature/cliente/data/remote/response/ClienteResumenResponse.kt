/*
 * Holds a client summary decoded from remote JSON with kotlinx.serialization; the pending balance
 * is parsed through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id is required; any other missing key takes its default, such as "REGULAR" type, zero
 * balance or active status.
 */
@Serializable
data class ClienteResumenResponse(
    val id: Long,
    val nombreCompleto: String? = null,
    val nombreNegocio: String? = null,
    val nit: String? = null,
    val telefono: String? = null,
    val tipoCliente: String = "REGULAR",

    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,

    val estado: Boolean = true,
    val urlImagen: String? = null
)
