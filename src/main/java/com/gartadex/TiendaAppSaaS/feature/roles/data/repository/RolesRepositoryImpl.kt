/*
 * Serves roles and permissions by forwarding each read to the injected API service, wrapped in
 * SafeApiCall.executeGet with a label naming the operation. Responses pass through unchanged, with
 * no caching or mapping, so the methods can be called independently in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.api.RolesApiService
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository

/**
 * Implementación de solo lectura para roles y permisos.
 */
class RolesRepositoryImpl(private val api: RolesApiService) : RolesRepository {

    /**
     * Each method passes its own label, "Roles.listar" here and "Roles.permisos" below, so the two
     * calls are distinguishable.
     */
    override suspend fun listarRoles(): List<RolResponse> =
        SafeApiCall.executeGet("Roles.listar") { api.listarRoles() }

    override suspend fun listarPermisos(): List<PermisosPorModuloResponse> =
        SafeApiCall.executeGet("Roles.permisos") { api.listarPermisos() }
}
