/*
 * Implements the employee repository by forwarding each operation to the remote employee API
 * service, wrapping every call in SafeApiCall with a fixed operation label. The two reads, listing
 * and fetching by id, go through executeGet; every create, update, access and permission call goes
 * through execute. No state is shared between calls, so methods can be called in any order and
 * every call reaches the service.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.api.EmpleadoApiService
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarEstadoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CrearEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.DarAccesoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository

/**
 * The only field is the injected API service, so nothing is cached and repeated calls to the same
 * method each trigger a new request.
 */
class EmpleadoRepositoryImpl(
    private val api: EmpleadoApiService
) : EmpleadoRepository {

    /**
     * The idempotency key is never generated here; the caller supplies it and it is passed to the
     * service unchanged, so a caller repeating the same creation must reuse its own key.
     */
    override suspend fun crearEmpleado(
        idempotencyKey: String,
        request: CrearEmpleadoRequest
    ): EmpleadoDetalleResponse {
        return SafeApiCall.execute(
            operacion = "Empleados.crear"
        ) {
            api.crearEmpleado(
                idempotencyKey = idempotencyKey,
                request = request
            )
        }
    }

    override suspend fun listar(
        estado: String?
    ): List<EmpleadoResumenResponse> {
        // The operation label is only passed to SafeApiCall; each method uses a distinct label, so
        // keep labels unique when adding methods.
        return SafeApiCall.executeGet(
            operacion = "Empleados.listar"
        ) {
            api.listar(
                estado = estado
            )
        }
    }

    override suspend fun obtenerPorId(
        id: Long
    ): EmpleadoDetalleResponse {
        return SafeApiCall.executeGet(
            operacion = "Empleados.detalle"
        ) {
            api.obtenerPorId(
                id = id
            )
        }
    }

    override suspend fun actualizar(
        id: Long,
        request: ActualizarEmpleadoRequest
    ) {
        // The value returned by execute is discarded because this method returns Unit; only
        // completion or a thrown error reaches the caller.
        SafeApiCall.execute(
            operacion = "Empleados.actualizar"
        ) {
            api.actualizar(
                id = id,
                request = request
            )
        }
    }

    override suspend fun cambiarEstado(
        id: Long,
        request: CambiarEstadoEmpleadoRequest
    ) {
        SafeApiCall.execute(
            operacion = "Empleados.cambiarEstado"
        ) {
            api.cambiarEstado(
                id = id,
                request = request
            )
        }
    }

    /**
     * Takes both a caller-supplied idempotency key and the employee id, and returns the same
     * response type that resetPassword uses.
     */
    override suspend fun darAcceso(
        idempotencyKey: String,
        id: Long,
        request: DarAccesoEmpleadoRequest
    ): DarAccesoEmpleadoResponse {
        return SafeApiCall.execute(
            operacion = "Empleados.darAcceso"
        ) {
            api.darAcceso(
                idempotencyKey = idempotencyKey,
                id = id,
                request = request
            )
        }
    }

    /**
     * This method and the permission and password calls below take a usuarioEmpresaId rather than
     * the employee id used by the earlier methods, so the two ids must not be swapped.
     */
    override suspend fun cambiarRoles(
        usuarioEmpresaId: Long,
        request: CambiarRolEmpleadoRequest
    ) {
        SafeApiCall.execute(
            operacion = "Empleados.cambiarRoles"
        ) {
            api.cambiarRoles(
                usuarioEmpresaId = usuarioEmpresaId,
                request = request
            )
        }
    }

    override suspend fun actualizarPermisosExtra(
        usuarioEmpresaId: Long,
        request: ActualizarPermisosEmpleadoRequest
    ) {
        SafeApiCall.execute(
            operacion = "Empleados.permisosExtra"
        ) {
            api.actualizarPermisosExtra(
                usuarioEmpresaId = usuarioEmpresaId,
                request = request
            )
        }
    }

    /**
     * Uses the same request type as actualizarPermisosExtra; only the service method and the label
     * differ, so the caller's choice of method decides which permission list is changed.
     */
    override suspend fun actualizarPermisosRevocados(
        usuarioEmpresaId: Long,
        request: ActualizarPermisosEmpleadoRequest
    ) {
        SafeApiCall.execute(
            operacion = "Empleados.permisosRevocados"
        ) {
            api.actualizarPermisosRevocados(
                usuarioEmpresaId = usuarioEmpresaId,
                request = request
            )
        }
    }

    /**
     * Unlike darAcceso, this call sends no idempotency key and no request body.
     */
    override suspend fun resetPassword(
        usuarioEmpresaId: Long
    ): DarAccesoEmpleadoResponse {
        return SafeApiCall.execute(
            operacion = "Empleados.resetPassword"
        ) {
            api.resetPassword(
                usuarioEmpresaId = usuarioEmpresaId
            )
        }
    }
}
