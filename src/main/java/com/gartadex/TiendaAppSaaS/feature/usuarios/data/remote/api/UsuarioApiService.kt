/*
 * Wraps a Ktor HttpClient to call the users endpoints: listing users, inviting one, resetting a
 * password, changing roles and extra or revoked permissions, and reading or closing sessions. Each
 * method builds a path, mostly from the user-company id, and sends one request. Methods with a
 * return type turn the response body into that type through body(), while Unit methods ignore the
 * reply. No state is kept besides the shared client.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.PermisosUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The paths carry no host or leading slash, so the target server comes from how the injected
 * client is built.
 */
class UsuarioApiService(private val client: HttpClient) {

    suspend fun listarUsuarios(): List<UsuarioResumenResponse> =
        client.get("usuarios").body()

    suspend fun invitarUsuario(idempotencyKey: String, request: InvitarUsuarioRequest): InvitarUsuarioResponse =
        client.post("usuarios/invitar") {
            // The caller supplies the key, so a retried invitation can send the same value in this
            // header.
            header("X-Idempotency-Key", idempotencyKey)
            // The content type is set before setBody so the request object is serialized as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun resetPassword(idempotencyKey: String, usuarioEmpresaId: Long): DarAccesoEmpleadoResponse =
        client.post("usuarios/$usuarioEmpresaId/reset-password") {
            // Unlike the invitation, this request sends no body, only the key header, and the
            // reply is read as DarAccesoEmpleadoResponse.
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

    suspend fun cambiarRoles(usuarioEmpresaId: Long, request: CambiarRolEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/rol") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizarPermisosExtra(usuarioEmpresaId: Long, request: ActualizarPermisosEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/permisos-extra") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * This call uses the same request type as the extra-permissions call, and only the path
     * segment differs, so the two lists are sent as separate requests.
     */
    suspend fun actualizarPermisosRevocados(usuarioEmpresaId: Long, request: ActualizarPermisosEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/permisos-revocados") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun obtenerPermisos(usuarioEmpresaId: Long): PermisosUsuarioResponse =
        client.get("usuarios/$usuarioEmpresaId/permisos").body()

    suspend fun obtenerSesionesActivas(usuarioEmpresaId: Long): List<SesionActivaResponse> =
        client.get("usuarios/$usuarioEmpresaId/sesiones/activas").body()

    suspend fun obtenerHistorialSesiones(usuarioEmpresaId: Long): List<SesionHistorialResponse> =
        client.get("usuarios/$usuarioEmpresaId/sesiones/historial").body()

    suspend fun cerrarTodasLasSesiones(usuarioEmpresaId: Long) {
        // The fixed segment todas targets every session, where cerrarSesion puts a single session
        // id in that position instead.
        client.delete("usuarios/$usuarioEmpresaId/sesiones/todas")
    }

    suspend fun cerrarSesion(usuarioEmpresaId: Long, sessionUuid: String) {
        client.delete("usuarios/$usuarioEmpresaId/sesiones/$sessionUuid")
    }
}
