/*
 * Wraps an injected Ktor HttpClient around the money-source endpoints, turning each create,
 * update, read, list and activation call into a single HTTP request under the relative path
 * "fuentes-dinero". Because the paths are relative, they resolve against the client's configured
 * base URL. Responses are decoded with body() into each method's declared return type, so the
 * client must be able to read and write JSON.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class FuenteDineroApiService(private val client: HttpClient) {

    /**
     * Returns the new source's id, read straight from the response body as a Long.
     */
    suspend fun crearFuente(
        idempotencyKey: String,
        request: CrearFuenteDineroRequest
    ): Long =
        client.post("fuentes-dinero") {
            // The caller supplies the key, so a repeated create can carry the same key as the
            // first attempt.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun actualizarFuente(id: Long, request: ActualizarFuenteDineroRequest) {
        // Unlike crearFuente, this sends no idempotency key and discards the response.
        client.put("fuentes-dinero/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun obtenerPorId(id: Long): FuenteDineroResponse =
        client.get("fuentes-dinero/$id").body()

    suspend fun listarActivas(): List<FuenteDineroComboResponse> =
        client.get("fuentes-dinero/activas").body()

    suspend fun listarInactivas(): List<FuenteDineroComboResponse> =
        client.get("fuentes-dinero/inactivas").body()

    /**
     * Sends a PATCH with no body; the target state is carried only by the path suffix, as in
     * desactivar.
     */
    suspend fun activar(id: Long) {
        client.patch("fuentes-dinero/$id/activar")
    }

    suspend fun desactivar(id: Long) {
        client.patch("fuentes-dinero/$id/desactivar")
    }
}
