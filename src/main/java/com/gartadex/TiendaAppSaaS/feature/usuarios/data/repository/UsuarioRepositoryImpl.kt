/*
 * Implements the users repository as a thin layer over UsuarioApiService. Each method forwards its
 * arguments to the matching API call inside a SafeApiCall wrapper. Reads (the user list,
 * permissions and sessions) go through executeGet, and calls that change state go through execute.
 * Each wrapper call is tagged with a "Usuarios."-prefixed label naming the operation. No state is
 * kept between calls, so the methods have no required order.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.api.UsuarioApiService
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.PermisosUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository

/**
 * The API service is injected, so this class does no client setup of its own.
 */
class UsuarioRepositoryImpl(
    private val api: UsuarioApiService
) : UsuarioRepository {

    override suspend fun listarUsuarios(): List<UsuarioResumenResponse> =
        SafeApiCall.executeGet("Usuarios.listar") { api.listarUsuarios() }

    /**
     * El Idempotency-Key lo proporciona el llamador.
     */
    override suspend fun resetPassword(
        idempotencyKey: String,
        usuarioEmpresaId: Long
    ): DarAccesoEmpleadoResponse = SafeApiCall.execute("Usuarios.resetPassword") {
        api.resetPassword(idempotencyKey, usuarioEmpresaId)
    }

    /**
     * The idempotency key is passed through unchanged, so a retry with the same key sends the same
     * value.
     */
    override suspend fun invitarUsuario(
        idempotencyKey: String,
        request: InvitarUsuarioRequest
    ): InvitarUsuarioResponse = SafeApiCall.execute("Usuarios.invitar") {
        api.invitarUsuario(idempotencyKey, request)
    }

    /**
     * Wraps the role ids in a CambiarRolEmpleadoRequest and sends the list as given, with no check
     * for empty or repeated ids; any result of the call is dropped because the method returns
     * Unit.
     */
    override suspend fun cambiarRoles(usuarioEmpresaId: Long, rolIds: List<Long>) {
        SafeApiCall.execute("Usuarios.cambiarRoles") {
            api.cambiarRoles(usuarioEmpresaId, CambiarRolEmpleadoRequest(rolIds = rolIds))
        }
    }

    /**
     * Uses the same ActualizarPermisosEmpleadoRequest body as actualizarPermisosRevocados, so only
     * the API method called separates extra permissions from revoked ones.
     */
    override suspend fun actualizarPermisosExtra(usuarioEmpresaId: Long, permisos: List<String>) {
        SafeApiCall.execute("Usuarios.permisosExtra") {
            api.actualizarPermisosExtra(
                usuarioEmpresaId,
                ActualizarPermisosEmpleadoRequest(permisos)
            )
        }
    }

    /**
     * Mirrors actualizarPermisosExtra line for line except for the API method, so the two must not
     * be swapped when editing either.
     */
    override suspend fun actualizarPermisosRevocados(usuarioEmpresaId: Long, permisos: List<String>) {
        SafeApiCall.execute("Usuarios.permisosRevocados") {
            api.actualizarPermisosRevocados(
                usuarioEmpresaId,
                ActualizarPermisosEmpleadoRequest(permisos)
            )
        }
    }

    override suspend fun obtenerPermisos(usuarioEmpresaId: Long): PermisosUsuarioResponse =
        SafeApiCall.executeGet("Usuarios.permisos") { api.obtenerPermisos(usuarioEmpresaId) }

    override suspend fun obtenerSesionesActivas(usuarioEmpresaId: Long): List<SesionActivaResponse> =
        SafeApiCall.executeGet("Usuarios.sesionesActivas") { api.obtenerSesionesActivas(usuarioEmpresaId) }

    override suspend fun obtenerHistorialSesiones(usuarioEmpresaId: Long): List<SesionHistorialResponse> =
        SafeApiCall.executeGet("Usuarios.historialSesiones") { api.obtenerHistorialSesiones(usuarioEmpresaId) }

    /**
     * Targets one session by sessionUuid within the given usuarioEmpresaId, whereas
     * cerrarTodasLasSesiones takes only the user id.
     */
    override suspend fun cerrarSesion(usuarioEmpresaId: Long, sessionUuid: String) {
        SafeApiCall.execute("Usuarios.cerrarSesion") { api.cerrarSesion(usuarioEmpresaId, sessionUuid) }
    }

    override suspend fun cerrarTodasLasSesiones(usuarioEmpresaId: Long) {
        SafeApiCall.execute("Usuarios.cerrarTodas") { api.cerrarTodasLasSesiones(usuarioEmpresaId) }
    }
}
