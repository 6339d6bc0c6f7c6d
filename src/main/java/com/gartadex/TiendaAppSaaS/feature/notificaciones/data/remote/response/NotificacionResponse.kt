/*
 * Holds one notification decoded by kotlinx.serialization from a remote response, with read state,
 * an optional referenced item and timestamps kept as unparsed strings.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode to zero, an empty string,
 * false or null instead of failing deserialization.
 */
@Serializable
data class NotificacionResponse(
    val id: Long = 0L,
    val categoriaCodigo: String = "",
    val titulo: String = "",
    val cuerpo: String? = null,
    val tipo: String? = null,
    val referenciaTipo: String? = null,
    val referenciaId: Long? = null,
    val metadata: String? = null,
    val leida: Boolean = false,
    val fechaLectura: String? = null,
    val fechaCreacion: String? = null
)
