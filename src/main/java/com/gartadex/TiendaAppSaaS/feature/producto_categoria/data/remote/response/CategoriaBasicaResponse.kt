/*
 * Serializable model of a category with its name, optional icon and its department's id, name and
 * icon.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CategoriaBasicaResponse(
    val id: Long,
    val nombre: String = "",
    val icono: String? = null,
    val departamentoId: Long = 0,
    val departamentoNombre: String = "",
    val departamentoIcono: String? = null
)
