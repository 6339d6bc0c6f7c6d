/*
 * Ktor HTTP calls for the location-segment resource, using paths relative to the client's
 * configured base URL. Reads decode the response body into the combo list or one segment. Writes
 * send JSON and ignore the response. Only creation sends an X-Idempotency-Key header, with a key
 * supplied by the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.ActualizarSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.CrearSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionResponse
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

/**
 * Keeps no state besides the injected client, and each method performs one request.
 */
class SegmentoUbicacionApiService(private val client: HttpClient) {

    /** Segmentos activos, para combos y filtros. */
    suspend fun listarCombo(): List<SegmentoUbicacionComboResponse> =
        client.get("segmentos-ubicacion/combo").body()

    /**
     * The id is put into the path, and body() throws if the response cannot be decoded as
     * SegmentoUbicacionResponse.
     */
    suspend fun obtenerPorId(id: Long): SegmentoUbicacionResponse =
        client.get("segmentos-ubicacion/$id").body()

    suspend fun crear(idempotencyKey: String, request: CrearSegmentoUbicacionRequest) {
        client.post("segmentos-ubicacion") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizar(id: Long, request: ActualizarSegmentoUbicacionRequest) {
        // Update uses PUT with a JSON body and, unlike crear, sends no idempotency header.
        client.put("segmentos-ubicacion/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun desactivar(id: Long) {
        // Deactivation is a PATCH with no body on a sub-path, not a DELETE.
        client.patch("segmentos-ubicacion/$id/desactivar")
    }
}
