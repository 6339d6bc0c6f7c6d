/*
 * Serializable request body for updating a category, where nombre is required and descripcion,
 * icono and codigoInterno may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarCategoriaProductoRequest(
    val nombre: String,
    val descripcion: String?,
    val icono: String?,
    val codigoInterno: String?
)
