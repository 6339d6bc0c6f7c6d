package com.gartadex.TiendaAppSaaS.core.network

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.RefreshTokenRequest
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Petición de refresco en bruto: envía `auth/refresh` con las cabeceras de
 * autorización e idempotencia y devuelve la respuesta sin validar su estado.
 */
class RefreshApiService(private val client: HttpClient) {

    /**
     * Non-2xx statuses come back as a normal response, so the caller must read the status itself.
     * Network failures still throw.
     */
    suspend fun refresh(
        request: RefreshTokenRequest,
        authorization: String,
        idempotencyKey: String,
    ): HttpResponse = client.post("auth/refresh") {
        expectSuccess = false // 4xx/5xx se devuelven, no se lanzan como excepción.
        header(HttpHeaders.Authorization, authorization)
        header("X-Idempotency-Key", idempotencyKey)
        contentType(ContentType.Application.Json)
        // Serializing the request object relies on a JSON content converter installed on the
        // client.
        setBody(request)
    }
}
