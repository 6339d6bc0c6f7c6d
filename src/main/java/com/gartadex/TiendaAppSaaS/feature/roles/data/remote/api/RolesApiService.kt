/*
 * Fetches role and permission lists through a shared Ktor HttpClient, deserializing each response
 * body into a list.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * Cliente HTTP de los endpoints de roles/permisos del servidor.
 */
class RolesApiService(private val client: HttpClient) {

    /**
     * The relative path resolves against whatever base URL the client is configured with.
     */
    suspend fun listarRoles(): List<RolResponse> =
        client.get("roles").body()

    suspend fun listarPermisos(): List<PermisosPorModuloResponse> =
        client.get("permisos").body()
}
