/*
 * Serializable body for creating a product category under departamentoId; descripcion, icono and
 * codigoInterno accept null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearCategoriaProductoRequest (
    val departamentoId: Long,
    val nombre: String,
    val descripcion: String?,
    val icono: String?,
    val codigoInterno: String?
)
