/*
 * Declares the physical-credential operations: issuing, reading, updating, changing state,
 * deleting and listing credentials, plus authorizing and unlocking a terminal. Every method
 * suspends, so it must be called from a coroutine; the Koin module binds it to
 * CredencialFisicaRepositoryImpl.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.AutorizacionRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.DesbloqueoTerminalResponse

interface CredencialFisicaRepository {

    /**
     * The caller passes the idempotency key apart from the request body; by the usual
     * idempotency-key convention, retries of one emission reuse the same key.
     */
    suspend fun emitirCredencial(
        idempotencyKey: String,
        request: EmitirCredencialRequest
    ): CredencialTarjetaResponse

    /**
     * The result is nullable, so callers must handle getting no card back for the given
     * usuarioEmpresaId.
     */
    suspend fun obtenerTarjeta(usuarioEmpresaId: Long): CredencialTarjetaResponse?

    suspend fun actualizarCredencial(id: Long, request: ActualizarCredencialRequest)

    /**
     * Returns Unit, so a failed state change can only reach the caller as an exception.
     */
    suspend fun cambiarEstado(id: Long, request: CambiarEstadoCredencialRequest)

    suspend fun eliminarCredencial(id: Long)

    suspend fun listarActivasEmpresa(): List<CredencialFisicaListResponse>

    suspend fun listarPorEmpleado(usuarioEmpresaId: Long): List<CredencialFisicaListResponse>

    suspend fun autorizar(request: AutorizacionRequest): AutorizacionResponse

    suspend fun desbloquearTerminal(request: DesbloqueoTerminalRequest): DesbloqueoTerminalResponse
}
