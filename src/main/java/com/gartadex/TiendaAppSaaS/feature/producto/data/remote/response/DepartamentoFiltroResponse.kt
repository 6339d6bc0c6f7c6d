/*
 * Serializable department filter entry with a required id; a missing name decodes as an empty
 * string.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class DepartamentoFiltroResponse(
    val id: Long,
    val nombre: String = ""
)
