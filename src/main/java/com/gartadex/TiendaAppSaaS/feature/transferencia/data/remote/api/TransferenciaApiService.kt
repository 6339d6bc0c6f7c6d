/*
 * Wraps an injected Ktor HttpClient to call the inventory transfer endpoints: create, paged
 * listing, fetch by id, cancel and metadata edit. Each suspend method builds exactly one request.
 * Create, list and fetch decode the response through body() into their declared return type.
 * Create and cancel forward a caller-supplied idempotency key as a header. The client is the only
 * state, so the methods need no particular call order.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.EditarMetadatosTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.CrearTransferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Servicio Ktor para los endpoints de transferencias.
// Ruta base: inventario/transferencias
class TransferenciaApiService(private val client: HttpClient) {

    // POST inventario/transferencias con cabecera de idempotencia
    suspend fun crear(
        idempotencyKey: String,
        request: CrearTransferenciaRequest
    ): CrearTransferenciaResponse = client.post("inventario/transferencias") {
        // The caller supplies the key, so a retry of the same creation can resend the same value.
        header("X-Idempotency-Key", idempotencyKey)
        // Declares JSON so the client serializes the request object passed to setBody as JSON.
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    // GET inventario/transferencias?estado={estado}&page={page}&size={size}
    suspend fun listarPaginado(
        estado: String?,
        page: Int,
        size: Int
    ): PageResponse<TransferenciaResumenResponse> =
        client.get("inventario/transferencias") {
            // Ktor's parameter skips null values, so a null estado lists transfers without a state
            // filter.
            parameter("estado", estado)
            parameter("page", page)
            // page and size are forwarded unchecked, so their valid range is whatever the server
            // accepts.
            parameter("size", size)
        }.body()

    // GET inventario/transferencias/{id}
    suspend fun obtenerPorId(id: Long): TransferenciaDetalleResponse =
        client.get("inventario/transferencias/$id").body()

    // POST inventario/transferencias/{id}/anular con cabecera de idempotencia
    suspend fun anular(idempotencyKey: String, id: Long, motivo: String?) {
        // The response is neither read nor returned; the caller gets only completion or an
        // exception.
        client.post("inventario/transferencias/$id/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            // A null motivo is left out of the query string rather than sent empty.
            parameter("motivo", motivo)
        }
    }

    // PATCH inventario/transferencias/{id}/metadatos
    suspend fun editarMetadatos(id: Long, request: EditarMetadatosTransferenciaRequest) {
        // Only the metadata subresource is patched; like the cancel call, no response body is
        // returned.
        client.patch("inventario/transferencias/$id/metadatos") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
