/*
 * Role as decoded from the API; missing fields other than id decode as empty values.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class RolResponse(
    val id: Long,
    val codigo: String = "",
    val descripcion: String = "",
    val permisos: List<PermisoResponse> = emptyList()
)
