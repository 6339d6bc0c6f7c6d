package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Datos del producto en la ficha de rendimiento. Todo es opcional, como el resto de la respuesta.
 */
@Serializable
data class RendimientoProductoResponse(
    val id: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    val imagenUrl: String? = null,
    val unidadBaseAbreviatura: String? = null,
)
