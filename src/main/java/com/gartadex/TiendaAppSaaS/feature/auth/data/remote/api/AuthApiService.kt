package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.CerrarSesionRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.ForgotPasswordRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Llamadas de autenticación. [client] es el cliente sin sesión autenticada: el token,
 * cuando lo hay, se pone a mano. [apiClient] es el cliente general.
 */
class AuthApiService(
    private val client: HttpClient,
    private val apiClient: HttpClient,
) {

    suspend fun login(request: LoginRequest): HttpResponse =
        client.post("auth/login") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    /** Revoca un refresh token; sin [token] se envía sin Authorization (sesión retirada). */
    suspend fun logout(request: CerrarSesionRequest, token: String?): HttpResponse =
        client.post("auth/logout") {
            token?.takeIf { it.isNotBlank() }?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    /** Cierra en el servidor todas las sesiones de este dispositivo. */
    suspend fun cerrarDispositivo(token: String?): HttpResponse =
        client.post("auth/logout-dispositivo") {
            token?.takeIf { it.isNotBlank() }?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }

    suspend fun forgotPassword(request: ForgotPasswordRequest): HttpResponse =
        apiClient.post("auth/forgot-password") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
}
