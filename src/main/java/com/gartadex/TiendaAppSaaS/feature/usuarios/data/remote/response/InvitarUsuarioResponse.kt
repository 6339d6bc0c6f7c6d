package com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response

import kotlinx.serialization.Serializable

/** Resultado de invitar un usuario; passwordTemporal solo viene cuando el usuario es nuevo. */
@Serializable
data class InvitarUsuarioResponse(
    val usuarioEmpresaId: Long? = null,
    val email: String = "",
    val usuarioNuevo: Boolean = false,
    val usuarioId: String? = null,
    val empleadoId: String? = null,
    val tenantId: String? = null,
    val rolesAsignados: List<String> = emptyList(),
    val passwordTemporal: String? = null,
)
