package com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response

import kotlinx.serialization.Serializable

/** Permisos personalizados de un usuario (GET usuarios/{id}/permisos). */
@Serializable
data class PermisosUsuarioResponse(
    val permisosExtra: List<String> = emptyList(),
    val permisosRevocados: List<String> = emptyList(),
)
