/*
 * Wraps the unit-of-measure REST endpoints on an injected Ktor HttpClient. Queries turn the
 * response body into DTOs, while commands send the request and ignore the response. Paths carry no
 * host, so they depend on the base URL set on the client.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaResponse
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

class UnidadMedidaApiService(private val client: HttpClient) {

    // --- CONSULTAS (GET) ---

    suspend fun listarTodas(): List<UnidadMedidaResponse> {
        // body() converts the response, through the client's installed serialization, into the
        // declared list type.
        return client.get("producto/unidades-medida/listar-todos").body()
    }

    suspend fun listarParaCombo(): List<UnidadMedidaComboResponse> {
        // Returns the combo DTO list rather than the full response type used by listarTodas.
        return client.get("producto/unidades-medida/combo").body()
    }

    suspend fun obtenerPorId(id: Long): UnidadMedidaResponse {
        return client.get("producto/unidades-medida/$id").body()
    }

    // --- COMANDOS (POST/PUT/DELETE) ---

    suspend fun crear(idempotencyKey: String, request: CrearUnidadMedidaRequest) {
        client.post("producto/unidades-medida/crear") {
            // Only creation sends an idempotency key, so a retried creation should reuse the same
            // key.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizar(id: Long, request: ActualizarUnidadMedidaRequest) {
        client.put("producto/unidades-medida/actualizar/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun reactivar(id: Long) {
        // Sends no body; the id in the path identifies the unit.
        client.post("producto/unidades-medida/reactivar/$id")
    }

    suspend fun eliminar(id: Long) {
        client.delete("producto/unidades-medida/eliminar/$id")
    }
}
