/*
 * Serializable body pairing the category to move with its new department id.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class MoverCategoriasRequest (
    val idCategoriaAMover: Long,
    val nuevoDepartamentoId: Long
)
