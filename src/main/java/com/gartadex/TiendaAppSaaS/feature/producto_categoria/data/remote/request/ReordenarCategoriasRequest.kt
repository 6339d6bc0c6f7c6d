/*
 * Serializable body listing category ids, kept in the order they are given.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ReordenarCategoriasRequest(
    val idsOrdenados: List<Long>
)
