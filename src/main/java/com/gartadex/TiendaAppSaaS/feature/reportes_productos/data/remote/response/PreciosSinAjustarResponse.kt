/*
 * Holds a serializable response with an optional Long total and an optional item list.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so JSON missing either key still decodes.
 */
@Serializable
data class PreciosSinAjustarResponse(
    val total: Long? = null,
    val items: List<PrecioSinAjustarItemResponse>? = null,
)
