/*
 * Serializable product detail where only id is required; an absent nombre decodes as an empty
 * string.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ProductoDetalleLigeroResponse(
    val id: Long,
    val nombre: String = "",
    val nombreFacturacion: String? = null,
    val codigoInterno: String? = null
)
