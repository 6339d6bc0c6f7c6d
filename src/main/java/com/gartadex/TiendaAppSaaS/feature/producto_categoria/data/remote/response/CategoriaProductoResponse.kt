/*
 * Holds one product category decoded from JSON by kotlinx.serialization, where defaults fill
 * fields the payload omits.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it; a missing activo becomes true.
 */
@Serializable
data class CategoriaProductoResponse(
    val id: Long,
    val departamentoId: Long = 0L,
    val nombre: String = "",
    val descripcion: String? = null,
    val icono: String? = null,
    val orden: Int = 0,
    val codigoInterno: String? = null,
    val activo: Boolean = true,
    val fechaCreacion: String? = null
)
