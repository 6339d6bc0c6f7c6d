/*
 * Serializable request body that carries a list of string values together in a single payload.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearOpcionLoteRequest(
    val valores: List<String>
)
