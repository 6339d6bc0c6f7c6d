/*
 * Wraps the cash register HTTP endpoints on a shared Ktor client using relative paths. The two
 * read calls decode the response body into the declared return type. Create and update send a JSON
 * body and ignore the response. Only creation sends an idempotency key, as the X-Idempotency-Key
 * header.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.ActualizarCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.CrearCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CajaFisicaApiService(
    private val client: HttpClient
) {

    suspend fun listarActivas(): List<CajaFisicaListResponse> =
        client.get("cajas-fisicas/activas").body()

    suspend fun obtenerPorId(id: Long): CajaFisicaResponse =
        client.get("cajas-fisicas/$id").body()

    /**
     * The caller provides the idempotency key and passes the same key again when it wants the
     * backend to treat the request as a repeat of one creation.
     */
    suspend fun crearCaja(idempotencyKey: String, request: CrearCajaFisicaRequest) {
        client.post("cajas-fisicas") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Update uses PUT on the register's id with the full editable body and no idempotency header.
     */
    suspend fun actualizarCaja(id: Long, request: ActualizarCajaFisicaRequest) {
        client.put("cajas-fisicas/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
