/*
 * Serializable product image where only id is required; a missing orden decodes as zero.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ProductoImagenResponse(
    val id: Long,
    val url: String? = null,
    val descripcion: String? = null,
    val orden: Int = 0
)
