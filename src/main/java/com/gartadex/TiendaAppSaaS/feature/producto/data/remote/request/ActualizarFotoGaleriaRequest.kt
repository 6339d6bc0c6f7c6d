/*
 * Serializable request body whose descripcion and orden are both optional and default to null, so
 * either can be left unset.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarFotoGaleriaRequest(
    val descripcion: String? = null,
    val orden: Int? = null
)
