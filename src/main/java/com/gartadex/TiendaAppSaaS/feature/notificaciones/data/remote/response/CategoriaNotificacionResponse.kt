/*
 * Holds one notification category decoded from a remote response.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization still decodes payloads that omit any key.
 */
@Serializable
data class CategoriaNotificacionResponse(
    val codigo: String = "",
    val nombre: String = "",
    val descripcion: String? = null,
    val modulo: String = "",
    val soportaNivel: Boolean = false
)
