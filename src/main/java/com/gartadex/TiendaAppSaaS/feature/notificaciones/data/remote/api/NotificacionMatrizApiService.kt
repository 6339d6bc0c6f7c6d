/*
 * Ktor calls behind the notification permission matrix: fetching the category catalogue, fetching
 * one user's saved permissions, and updating a single permission. Paths are relative and resolve
 * against the base set up on the injected HttpClient. body() deserialises the JSON into the
 * response classes.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.CategoriaNotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.PermisoNotificacionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class NotificacionMatrizApiService(
    private val client: HttpClient
) {
    suspend fun catalogo(): List<CategoriaNotificacionResponse> =
        client.get("notificaciones/catalogo").body()

    /**
     * The usuarioEmpresaId is placed directly into the path.
     */
    suspend fun permisos(usuarioEmpresaId: Long): List<PermisoNotificacionResponse> =
        client.get("notificaciones/permisos/$usuarioEmpresaId").body()

    /**
     * Sends the request as a JSON PUT and never reads the response body. Whether an error status
     * throws depends on how the injected client is configured.
     */
    suspend fun configurarPermiso(request: ConfigurarPermisoRequest) {
        client.put("notificaciones/permisos") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
