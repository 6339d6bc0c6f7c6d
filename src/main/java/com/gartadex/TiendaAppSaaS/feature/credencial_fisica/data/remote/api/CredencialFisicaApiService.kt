/*
 * Wraps an injected Ktor HttpClient with one suspend call per credential endpoint, so callers work
 * with request and response objects instead of HTTP. Paths carry no host, so where they go depends
 * on how the client is configured. Calls with a body send it as JSON, and typed results are
 * decoded by body(), which needs content negotiation on the client. Whether an error status throws
 * depends on the client's settings.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.AutorizacionRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.DesbloqueoTerminalResponse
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

class CredencialFisicaApiService(private val client: HttpClient) {

    /**
     * Only emission sends an idempotency key. A retry of the same emission should reuse the same
     * key for the header to serve its purpose.
     */
    suspend fun emitirCredencial(idempotencyKey: String, request: EmitirCredencialRequest): CredencialTarjetaResponse {
        return client.post("credenciales-fisicas") {
            header("X-Idempotency-Key", idempotencyKey)
            // The JSON content type is what lets content negotiation serialize the request object.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun obtenerTarjeta(usuarioEmpresaId: Long): CredencialTarjetaResponse {
        // The id is put directly into the path, so the card for the given company user is read.
        return client.get("credenciales-fisicas/tarjeta/$usuarioEmpresaId").body()
    }

    /**
     * Nothing is read from the response, so success is known only from the call not throwing.
     */
    suspend fun actualizarCredencial(id: Long, request: ActualizarCredencialRequest) {
        client.put("credenciales-fisicas/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun cambiarEstado(id: Long, request: CambiarEstadoCredencialRequest) {
        client.put("credenciales-fisicas/$id/estado") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Like the updates, the response is not read.
     */
    suspend fun eliminarCredencial(id: Long) {
        client.delete("credenciales-fisicas/$id")
    }

    /**
     * Takes no id, so the set returned depends on the request context.
     */
    suspend fun listarActivasEmpresa(): List<CredencialFisicaListResponse> {
        return client.get("credenciales-fisicas").body()
    }

    suspend fun listarPorEmpleado(usuarioEmpresaId: Long): List<CredencialFisicaListResponse> {
        return client.get("credenciales-fisicas/empleado/$usuarioEmpresaId").body()
    }

    suspend fun autorizar(request: AutorizacionRequest): AutorizacionResponse {
        // Authorization and unlock paths sit outside the credenciales-fisicas prefix.
        return client.post("autorizar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun desbloquearTerminal(request: DesbloqueoTerminalRequest): DesbloqueoTerminalResponse {
        return client.post("credencial/desbloqueo") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }
}
