/*
 * Holds one brand entry decoded by kotlinx.serialization; only id must appear in the input.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class MarcaComboResponse(
    val id:        Long,
    val nombre:    String = "",
    val urlImagen: String?        = null,
)
