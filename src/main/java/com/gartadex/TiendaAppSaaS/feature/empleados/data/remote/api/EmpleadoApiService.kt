/*
 * Wraps the employee REST endpoints on a shared Ktor HttpClient, with one suspend function per
 * call that sends request objects as JSON and decodes replies through body(). Employee records are
 * addressed by their id under "empleados", while role, permission and password calls are addressed
 * by a usuarioEmpresaId under "usuarios". The two creating POSTs, crearEmpleado and darAcceso,
 * carry a caller-supplied idempotency key header. Functions returning Unit send their PUT and
 * never read the response body.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarEstadoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CrearEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.DarAccesoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class EmpleadoApiService(private val client: HttpClient) {

    suspend fun crearEmpleado(idempotencyKey: String, request: CrearEmpleadoRequest): EmpleadoDetalleResponse =
        client.post("empleados") {
            // The key goes in a header rather than the JSON body, so a retry can resend the same
            // request object together with the same key.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun listar(estado: String?): List<EmpleadoResumenResponse> =
        client.get("empleados") {
            // Ktor's parameter() skips null values, so listar(null) requests plain "empleados"
            // while listar("x") requests "empleados?estado=x".
            parameter("estado", estado)
        }.body()

    suspend fun obtenerPorId(id: Long): EmpleadoDetalleResponse =
        client.get("empleados/$id").body()

    /**
     * The response body is never read, so a caller that needs the updated record must fetch it
     * again with obtenerPorId.
     */
    suspend fun actualizar(id: Long, request: ActualizarEmpleadoRequest) {
        client.put("empleados/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun cambiarEstado(id: Long, request: CambiarEstadoEmpleadoRequest) {
        client.put("empleados/$id/estado") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * The employee id travels in the path and the key in a header, so the body carries only the
     * DarAccesoEmpleadoRequest fields.
     */
    suspend fun darAcceso(idempotencyKey: String, id: Long, request: DarAccesoEmpleadoRequest): DarAccesoEmpleadoResponse =
        client.post("empleados/$id/acceso") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * This call and the next two take usuarioEmpresaId, not the employee id used above, so passing
     * an employee id here addresses a different record.
     */
    suspend fun cambiarRoles(usuarioEmpresaId: Long, request: CambiarRolEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/rol") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * This call and actualizarPermisosRevocados send the same request type, and only the path
     * suffix tells the extra update from the revoked one.
     */
    suspend fun actualizarPermisosExtra(usuarioEmpresaId: Long, request: ActualizarPermisosEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/permisos-extra") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizarPermisosRevocados(usuarioEmpresaId: Long, request: ActualizarPermisosEmpleadoRequest) {
        client.put("usuarios/$usuarioEmpresaId/permisos-revocados") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Sends a POST with no body and no idempotency header, and decodes the reply as the same
     * DarAccesoEmpleadoResponse type that darAcceso returns.
     */
    suspend fun resetPassword(usuarioEmpresaId: Long): DarAccesoEmpleadoResponse =
        client.post("usuarios/$usuarioEmpresaId/reset-password").body()
}
