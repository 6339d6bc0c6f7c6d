/*
 * Serializable request body for creating a brand; when omitted, the description defaults to null
 * and the image flag to false.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearMarcaRequest(
    val nombre: String,
    val descripcion: String? = null,
    val conImagen: Boolean = false
)
