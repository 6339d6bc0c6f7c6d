/*
 * Serializable option record: only id must be present when decoding; the other fields take their
 * defaults.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class PropiedadOpcionResponse(
    val id: Long,
    val valor: String = "",
    val orden: Int = 0,
    val colorRgba: String? = null,
    val estado: Boolean? = null
)
