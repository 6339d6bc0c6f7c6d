package com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Respuesta con los productos bajo el mínimo de inventario.
 */
@Serializable
data class BajoMinimoResponse(
    val total: Long = 0,
    val items: List<BajoMinimoItemResponse>? = null
)
