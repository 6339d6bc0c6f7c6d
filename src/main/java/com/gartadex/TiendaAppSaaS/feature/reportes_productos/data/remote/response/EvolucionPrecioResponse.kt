/*
 * Serializable payload holding an id, a name and price points; every field defaults to null, so
 * absent keys still decode.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class EvolucionPrecioResponse(
    val presentacionId: Long? = null,
    val nombre: String? = null,
    val puntos: List<PuntoPrecioResponse>? = null
)
