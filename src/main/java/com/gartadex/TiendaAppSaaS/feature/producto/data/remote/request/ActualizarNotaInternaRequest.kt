/*
 * Serializable request body carrying one required notaInterna string, which has no default value.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarNotaInternaRequest(
    val notaInterna: String
)
