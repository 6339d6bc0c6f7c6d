/*
 * Serializable brand entry keyed by id; a missing name decodes as an empty string and a missing
 * image URL as null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class MarcaComboResponse(
    val id: Long,
    val nombre: String = "",
    val urlImagen: String? = null
)
