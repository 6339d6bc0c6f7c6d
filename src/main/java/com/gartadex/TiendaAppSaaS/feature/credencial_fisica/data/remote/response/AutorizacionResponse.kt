/*
 * Holds a serialized authorization reply: a boolean flag plus optional id and text details.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode as false or null instead
 * of failing.
 */
@Serializable
data class AutorizacionResponse(
    val autorizado: Boolean = false,
    val usuarioEmpresaId: Long? = null,
    val nombreAutorizador: String? = null,
    val accion: String? = null,
    val descripcionAccion: String? = null,
    val timestamp: String? = null,
    val razonRechazo: String? = null,
    val mensaje: String? = null
)
