/*
 * Groups permissions under a module name; a missing permisos list decodes as null rather than
 * empty.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class PermisosPorModuloResponse(
    val modulo: String = "",
    val permisos: List<PermisoResponse>? = null
)
