package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarNotaInternaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Remote calls that list departments, list categories for a department, and update the
// internal note of a product.
class ProductoApiService(private val client: HttpClient) {

    /**
     * These paths are relative, so they resolve against the client's base URL.
     */
    suspend fun listarDepartamentos(): List<DepartamentoFiltroResponse> =
        client.get("departamentos/listar-activos").body()

    suspend fun listarCategoriasPorDepartamento(departamentoId: Long): List<CategoriaFiltroResponse> =
        client.get("categorias-producto/departamento/$departamentoId").body()

    /**
     * The response body is never read, so the caller gets no result back from this update.
     */
    suspend fun actualizarNotaInterna(id: Long, request: ActualizarNotaInternaRequest) {
        client.patch("productos/$id/nota-interna") {
            // The JSON content type tells Ktor to serialize the request object as JSON rather than
            // send it as raw content.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
