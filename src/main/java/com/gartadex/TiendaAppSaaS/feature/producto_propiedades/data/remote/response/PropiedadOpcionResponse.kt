/*
 * Model of one property option decoded from a remote response.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; other missing keys take their defaults.
 */
@Serializable
data class PropiedadOpcionResponse(
    val id: Long,
    val propiedadId: Long = 0,
    val valor: String = "",
    val orden: Int = 0,
    val estado: Boolean? = null,
    val colorRgba: String? = null
)
