/*
 * Serializable request body carrying a sale-block flag and an optional reason that defaults to
 * null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarBloqueoVentaRequest(
    val bloqueado: Boolean,
    val motivo: String? = null
)
