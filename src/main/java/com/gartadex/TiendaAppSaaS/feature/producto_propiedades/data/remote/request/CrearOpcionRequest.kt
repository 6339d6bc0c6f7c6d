/*
 * Serializable request body holding one string value plus an optional integer order that defaults
 * to null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearOpcionRequest(
    val valor: String,
    val orden: Int? = null
)
