/*
 * Suspending contract that returns the remote response types for roles and permissions, so callers
 * need a coroutine.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.domain

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse

interface RolesRepository {
    suspend fun listarRoles(): List<RolResponse>

    suspend fun listarPermisos(): List<PermisosPorModuloResponse>
}
