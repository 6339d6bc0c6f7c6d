/*
 * Wraps the product-category endpoints of a remote API as suspend functions over one shared Ktor
 * HttpClient, with paths given without a host. Read calls issue a GET and turn the response into
 * response DTOs through body(). Write calls use POST, PUT or DELETE and attach a JSON request DTO
 * where the endpoint takes one. Calls declared to return Unit never read the response body. The
 * class keeps no state besides the client, so no call order is required.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.AsignarPropiedadesCategoriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.MoverCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ReordenarCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaBasicaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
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

class CategoriaApiService(
    private val client: HttpClient
) {
    /**
     * The listing calls below differ only in path and in the DTO shape each response is read into:
     * full records, UI records or combo entries.
     */
    suspend fun listarTodas(): List<CategoriaProductoResponse> =
        client.get("categorias-producto/listar-todos").body()

    suspend fun listarCategoriasUI(): List<CategoriaBasicaResponse> =
        client.get("categorias-producto/listar-todos-ui").body()

    suspend fun listarParaCombo(): List<CategoriaProductoComboResponse> =
        client.get("categorias-producto/combo").body()

    /**
     * The id is placed in the path as is, with no check, so zero or negative values go straight to
     * the server.
     */
    suspend fun listarPorDepartamento(departamentoId: Long): List<CategoriaProductoResponse> =
        client.get("categorias-producto/departamento/$departamentoId").body()

    suspend fun obtenerPorId(id: Long): CategoriaProductoResponse =
        client.get("categorias-producto/$id").body()

    /**
     * The key goes in the X-Idempotency-Key header, and crear is the only call here that sends
     * one.
     */
    suspend fun crear(idempotencyKey: String, request: CrearCategoriaProductoRequest): CategoriaProductoResponse =
        client.post("categorias-producto/crear") {
            header("X-Idempotency-Key", idempotencyKey)
            // Marks the body as JSON so that setBody serializes the request object in that format.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun actualizar(id: Long, request: ActualizarCategoriaProductoRequest): CategoriaProductoResponse =
        client.put("categorias-producto/actualizar/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The response is awaited but not read, so callers get nothing back beyond completion of the
     * call.
     */
    suspend fun mover(request: MoverCategoriasRequest) {
        client.post("categorias-producto/mover") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun reordenar(request: ReordenarCategoriasRequest) {
        client.post("categorias-producto/reordenar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Sends a POST with no body, so the path id is the only input.
     */
    suspend fun reactivar(id: Long) {
        client.post("categorias-producto/reactivar/$id")
    }

    suspend fun eliminar(id: Long) {
        client.delete("categorias-producto/eliminar/$id")
    }

    suspend fun eliminarFisico(id: Long) {
        client.delete("categorias-producto/eliminar-fisico/$id")
    }

    suspend fun asignarPropiedades(categoriaId: Long, request: AsignarPropiedadesCategoriaRequest) {
        client.post("categorias-producto/$categoriaId/propiedades/asignar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun listarPropiedadesFinales(categoriaId: Long): List<PropiedadAsignadaResponse> =
        client.get("categorias-producto/$categoriaId/propiedades/finales").body()

    /**
     * The category and the property are both named in the path, so one call removes exactly one
     * assignment.
     */
    suspend fun eliminarAsignacionCategoria(categoriaId: Long, propiedadId: Long) {
        client.delete("categorias-producto/$categoriaId/propiedades/eliminar/$propiedadId")
    }
}
