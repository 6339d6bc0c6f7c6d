/*
 * Declares the suspend operations the employee feature needs, returning remote response types
 * directly rather than separate domain models. The Koin module binds this interface to
 * EmpleadoRepositoryImpl as a singleton. Employee records are addressed by id, while roles,
 * permissions and password reset take usuarioEmpresaId.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.domain

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarEstadoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CrearEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.DarAccesoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

interface EmpleadoRepository {

    /**
     * Creating an employee and granting access both take a caller-supplied idempotency key next to
     * the request, so the caller decides whether a retry reuses a key.
     */
    suspend fun crearEmpleado(
        idempotencyKey: String,
        request: CrearEmpleadoRequest
    ): EmpleadoDetalleResponse

    /**
     * Returns summary rows, whereas obtenerPorId returns the detail type. estado is optional and
     * defaults to null.
     */
    suspend fun listar(estado: String? = null): List<EmpleadoResumenResponse>

    suspend fun obtenerPorId(id: Long): EmpleadoDetalleResponse

    suspend fun actualizar(id: Long, request: ActualizarEmpleadoRequest)

    suspend fun cambiarEstado(id: Long, request: CambiarEstadoEmpleadoRequest)
    suspend fun darAcceso(
        idempotencyKey: String,
        id: Long,
        request: DarAccesoEmpleadoRequest
    ): DarAccesoEmpleadoResponse


    /**
     * From here on the key is usuarioEmpresaId, not the employee id used above, so callers must
     * pass the right one.
     */
    suspend fun cambiarRoles(usuarioEmpresaId: Long, request: CambiarRolEmpleadoRequest)

    suspend fun actualizarPermisosExtra(
        usuarioEmpresaId: Long,
        request: ActualizarPermisosEmpleadoRequest
    )

    /**
     * Extra and revoked permissions take the same request type. Which list changes depends on the
     * method called, not on the request.
     */
    suspend fun actualizarPermisosRevocados(
        usuarioEmpresaId: Long,
        request: ActualizarPermisosEmpleadoRequest
    )

    /**
     * Returns the same response type as darAcceso, so granting access and resetting a password
     * share one result shape.
     */
    suspend fun resetPassword(usuarioEmpresaId: Long): DarAccesoEmpleadoResponse
}
