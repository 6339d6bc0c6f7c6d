/*
 * Serializable request body that pairs a clienteId number with a motivo string.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ReasignarClienteRequest(
    val clienteId: Long,
    val motivo: String
)
