package com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request

import kotlinx.serialization.Serializable

/** Solicitud para invitar a un usuario con sus roles. */
@Serializable
data class InvitarUsuarioRequest(
    val email: String,
    val nombres: String,
    val apellidos: String,
    val rolIds: List<Long>,
)
