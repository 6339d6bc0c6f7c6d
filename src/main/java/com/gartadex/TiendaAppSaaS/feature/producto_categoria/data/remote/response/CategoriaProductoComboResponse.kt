/*
 * Holds a product category's id and name, decoded with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response

import kotlinx.serialization.Serializable

/**
 * A missing nombre field still decodes, falling back to its empty default.
 */
@Serializable
data class CategoriaProductoComboResponse(
    val id: Long,
    val nombre: String = ""
)
