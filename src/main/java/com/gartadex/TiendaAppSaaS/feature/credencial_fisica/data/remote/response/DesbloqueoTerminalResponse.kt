/*
 * Models the serialized reply to a terminal unlock request; every field has a default, so absent
 * JSON keys decode, leaving ok false.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class DesbloqueoTerminalResponse(
    val ok: Boolean = false,
    val nombreQuienDesbloqueo: String? = null,
    val razonRechazo: String? = null,
    val mismoUsuario: Boolean? = null,
    val usuarioEmpresaIdQuienDesbloqueo: Long? = null
)
