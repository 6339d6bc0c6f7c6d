/*
 * Wraps the departamentos REST endpoints in suspend functions over an injected Ktor HttpClient,
 * with one HTTP request per method. Read methods decode the reply into response DTOs through
 * body(). Write methods send either a JSON request DTO or just the id in the path, and they ignore
 * the reply. A department's property assignments are reached as a sub-resource under the
 * department id.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.AsignarPropiedadesDepartamentoRequest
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

/**
 * The paths are relative, so they resolve against whatever default request settings the injected
 * client carries.
 */
class DepartamentoApiService(
    private val client: HttpClient
) {
    suspend fun listarActivos(): List<DepartamentoSimpleResponse> {
        // body() takes its target type from the declared return type, so changing that type
        // changes the JSON shape expected.
        return client.get("departamentos/listar-activos").body()
    }

    suspend fun listarTodos(): List<DepartamentoEdicionResponse> {
        return client.get("departamentos/listar-todos").body()
    }

    suspend fun obtenerPorId(id: Long): DepartamentoEdicionResponse {
        return client.get("departamentos/detalle/$id").body()
    }

    suspend fun crear(idempotencyKey: String, request: CrearDepartamentoRequest) {
        client.post("departamentos/crear") {
            // The caller supplies the key; reusing one key across retries of the same creation is
            // what gives the header its purpose.
            header("X-Idempotency-Key", idempotencyKey)
            // The JSON content type is what lets setBody serialize the request object; actualizar
            // and asignarPropiedades repeat it.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizar(id: Long, request: ActualizarDepartamentoRequest) {
        client.put("departamentos/actualizar/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun reactivar(id: Long) {
        client.post("departamentos/reactivar/$id")
    }

    suspend fun eliminar(id: Long) {
        client.delete("departamentos/eliminar/$id")
    }

    /**
     * This is a separate endpoint from eliminar.
     */
    suspend fun eliminarFisico(id: Long) {
        client.delete("departamentos/eliminar-fisico/$id")
    }

    suspend fun asignarPropiedades(departamentoId: Long, request: AsignarPropiedadesDepartamentoRequest) {
        client.post("departamentos/$departamentoId/propiedades/asignar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * The element type comes from the producto_categoria feature package.
     */
    suspend fun listarPropiedadesAsignadas(departamentoId: Long): List<PropiedadAsignadaResponse> {
        return client.get("departamentos/$departamentoId/propiedades/listar").body()
    }

    suspend fun eliminarAsignacion(departamentoId: Long, propiedadId: Long) {
        client.delete("departamentos/$departamentoId/propiedades/eliminar/$propiedadId")
    }
}
