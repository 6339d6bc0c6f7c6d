package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.CrearConteoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Remote API client for inventory counts. Creation calls send an idempotency key
 * header so that a retried request does not create a second count.
 */
class ConteoApiService(private val client: HttpClient) {

    suspend fun crear(idempotencyKey: String, request: CrearRevisionConteoRequest) =
        client.post("inventario/conteos") {
            // Callers must reuse the same key when retrying one logical creation, because a new
            // key for each attempt would let a retry create a second count.
            header("X-Idempotency-Key", idempotencyKey)
            // The JSON content type lets the request object be serialized as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<CrearConteoResponse>()

    /**
     * Initial counts use their own endpoint, with the same idempotency key rule.
     */
    suspend fun crearInicial(idempotencyKey: String, request: CrearConteoInicialRequest) =
        client.post("inventario/conteos/inicial") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<CrearConteoResponse>()
}
