/*
 * Wraps the avisos endpoints with Ktor, using paths relative to the client's base URL. Create and
 * update send JSON and decode an AvisoResponse from the reply. realizar and eliminar ignore the
 * response body.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.ActualizarAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response.AvisoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class AvisoApiService(private val client: HttpClient) {

    suspend fun listar(): List<AvisoResponse> =
        client.get("avisos").body()

    /**
     * Create sends an X-Idempotency-Key header with the JSON body.
     */
    suspend fun crear(idempotencyKey: String, request: CrearAvisoRequest): AvisoResponse =
        client.post("avisos") {
            // Sending the same key again lets a server that honours this header treat a retried
            // create as one.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Update uses PUT, sending the full request to avisos/{id}.
     */
    suspend fun actualizar(id: Long, request: ActualizarAvisoRequest): AvisoResponse =
        client.put("avisos/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Marking an aviso done is a PATCH with no body, and the result is not read.
     */
    suspend fun realizar(id: Long) {
        client.patch("avisos/$id/realizar")
    }

    /**
     * Delete sends no body and ignores the response.
     */
    suspend fun eliminar(id: Long) {
        client.delete("avisos/$id")
    }
}
