/*
 * Serializable request body for updating an option; valor is required, while orden and colorRgba
 * default to null so callers may omit them.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarOpcionRequest(
    val valor: String,
    val orden: Int? = null,
    val colorRgba: String? = null
)
