/*
 * Serializable category filter entry with an id; nombre becomes an empty string when absent from
 * the JSON.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CategoriaFiltroResponse(
    val id: Long,
    val nombre: String = ""
)
