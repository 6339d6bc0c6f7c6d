/*
 * Implements the credential repository by forwarding each operation to the injected API service,
 * one call per method. Every call runs inside SafeApiCall with its own label string. The card
 * lookup and both lists go through executeGet. Issuing, updating, changing state, deleting,
 * authorizing and unlocking go through execute. The class holds no state besides the service.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.api.CredencialFisicaApiService
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.AutorizacionRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.DesbloqueoTerminalResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

/**
 * The API service is the only dependency. Nothing is cached between calls, so each method reaches
 * the service again.
 */
class CredencialFisicaRepositoryImpl(
    private val api: CredencialFisicaApiService
) : CredencialFisicaRepository {

    /**
     * The idempotency key is handed to the service unchanged, next to the request. The repository
     * neither creates nor checks it.
     */
    override suspend fun emitirCredencial(
        idempotencyKey: String,
        request: EmitirCredencialRequest
    ): CredencialTarjetaResponse =
        SafeApiCall.execute("Credenciales.emitir") { api.emitirCredencial(idempotencyKey, request) }

    override suspend fun obtenerTarjeta(usuarioEmpresaId: Long): CredencialTarjetaResponse =
        SafeApiCall.executeGet("Credenciales.tarjeta") { api.obtenerTarjeta(usuarioEmpresaId) }

    /**
     * The block body drops whatever the wrapped call returns. The caller gets Unit back on normal
     * completion.
     */
    override suspend fun actualizarCredencial(id: Long, request: ActualizarCredencialRequest) {
        SafeApiCall.execute("Credenciales.actualizar") { api.actualizarCredencial(id, request) }
    }

    override suspend fun cambiarEstado(id: Long, request: CambiarEstadoCredencialRequest) {
        SafeApiCall.execute("Credenciales.estado") { api.cambiarEstado(id, request) }
    }

    /**
     * Like the update and state change, this discards the wrapped call's value and only passes the
     * id through.
     */
    override suspend fun eliminarCredencial(id: Long) {
        SafeApiCall.execute("Credenciales.eliminar") { api.eliminarCredencial(id) }
    }

    override suspend fun listarActivasEmpresa(): List<CredencialFisicaListResponse> =
        SafeApiCall.executeGet("Credenciales.activas") { api.listarActivasEmpresa() }

    override suspend fun listarPorEmpleado(usuarioEmpresaId: Long): List<CredencialFisicaListResponse> =
        SafeApiCall.executeGet("Credenciales.porUsuario") { api.listarPorEmpleado(usuarioEmpresaId) }

    /**
     * This uses execute rather than executeGet even though it returns a response. That matches the
     * other operations that send a request object.
     */
    override suspend fun autorizar(request: AutorizacionRequest): AutorizacionResponse =
        SafeApiCall.execute("Credenciales.autorizar") { api.autorizar(request) }

    override suspend fun desbloquearTerminal(
        request: DesbloqueoTerminalRequest
    ): DesbloqueoTerminalResponse =
        SafeApiCall.execute("Credenciales.desbloquear") { api.desbloquearTerminal(request) }
}
