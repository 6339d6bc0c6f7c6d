package com.gartadex.TiendaAppSaaS.core.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * Respuesta genérica del backend, tanto exitosa como de error.
 */
@Serializable
data class RespuestaBackend(
    val mensaje: String,
    val estado: Int? = null,
    val timestamp: String? = null,
    val codigo: String? = null,
    val errores: Map<String, String>? = null,
    val empresas: JsonArray? = null
)
