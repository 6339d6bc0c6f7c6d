/*
 * Declares suspending operations over a company's users: listing them, inviting them, resetting
 * passwords, editing roles and granted or revoked permissions, and reading or closing their
 * sessions; every call except listing and inviting is addressed by usuarioEmpresaId.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.domain

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.PermisosUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

/**
 * Repositorio para disparar mutaciones administrativas sobre usuarios de empresa.
 */
interface UsuarioRepository {
    suspend fun listarUsuarios(): List<UsuarioResumenResponse>
    /**
     * Only this call and invitarUsuario take an idempotencyKey, and the reset answers with the
     * empleados feature's DarAccesoEmpleadoResponse rather than a usuarios type.
     */
    suspend fun resetPassword(idempotencyKey: String, usuarioEmpresaId: Long): DarAccesoEmpleadoResponse
    suspend fun invitarUsuario(idempotencyKey: String, request: InvitarUsuarioRequest): InvitarUsuarioResponse
    /**
     * Takes a whole list of role ids rather than one role to add or remove.
     */
    suspend fun cambiarRoles(usuarioEmpresaId: Long, rolIds: List<Long>)
    suspend fun actualizarPermisosExtra(usuarioEmpresaId: Long, permisos: List<String>)
    /**
     * Extra and revoked permissions are set through separate calls, each taking permission names
     * as strings, and obtenerPermisos reads them back.
     */
    suspend fun actualizarPermisosRevocados(usuarioEmpresaId: Long, permisos: List<String>)
    suspend fun obtenerPermisos(usuarioEmpresaId: Long): PermisosUsuarioResponse
    suspend fun obtenerSesionesActivas(usuarioEmpresaId: Long): List<SesionActivaResponse>
    suspend fun obtenerHistorialSesiones(usuarioEmpresaId: Long): List<SesionHistorialResponse>
    /**
     * Closes one session chosen by its sessionUuid, while cerrarTodasLasSesiones needs only the
     * user id.
     */
    suspend fun cerrarSesion(usuarioEmpresaId: Long, sessionUuid: String)
    suspend fun cerrarTodasLasSesiones(usuarioEmpresaId: Long)
}
