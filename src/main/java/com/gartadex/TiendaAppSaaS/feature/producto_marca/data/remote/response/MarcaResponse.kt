/*
 * Holds one serializable record: id is required, while the other fields take their defaults when
 * missing from the input.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class MarcaResponse(
    val id: Long,
    val nombre: String = "",
    val descripcion: String? = null,
    val urlImagen: String? = null,
    val estado: Boolean = true
)
