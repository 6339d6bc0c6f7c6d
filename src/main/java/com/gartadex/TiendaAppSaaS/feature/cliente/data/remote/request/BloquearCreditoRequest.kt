/*
 * Serializable request body carrying a single required motivo string.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class BloquearCreditoRequest(
    val motivo: String
)
