/*
 * Wraps a Ktor HttpClient so that each warehouse operation under "bodegas" is one suspend HTTP
 * request. Read and create calls deserialize the response body into response types. Update, state
 * and delete calls return Unit without reading a body.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.ActualizarBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class BodegaApiService(private val client: HttpClient) {

    suspend fun listar(soloActivas: Boolean? = null): List<BodegaResumenResponse> =
        client.get("bodegas") { soloActivas?.let { parameter("soloActivas", it) } }.body()

    suspend fun obtener(id: Long): BodegaDetalleResponse =
        client.get("bodegas/$id").body()

    suspend fun crear(idempotencyKey: String, request: CrearBodegaRequest): BodegaResumenResponse =
        client.post("bodegas") {
            // The caller supplies the key, and it is sent unchanged as a header next to the JSON
            // body.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun actualizar(id: Long, request: ActualizarBodegaRequest) {
        client.put("bodegas/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun marcarPrincipal(id: Long) {
        // No body or parameters are sent, so the id in the path alone selects the warehouse.
        client.patch("bodegas/$id/principal")
    }

    suspend fun cambiarEstado(id: Long, activo: Boolean) {
        client.patch("bodegas/$id/estado") {
            // The flag goes as a query parameter, for example activo=false, not in a JSON body.
            parameter("activo", activo)
        }
    }

    suspend fun eliminar(id: Long) {
        client.delete("bodegas/$id")
    }
}
