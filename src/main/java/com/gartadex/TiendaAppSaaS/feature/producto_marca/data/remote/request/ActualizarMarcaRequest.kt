package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Request de actualizar marca hacia el backend.
 */
@Serializable
data class ActualizarMarcaRequest(
    val nombre: String,
    val descripcion: String?,
)
