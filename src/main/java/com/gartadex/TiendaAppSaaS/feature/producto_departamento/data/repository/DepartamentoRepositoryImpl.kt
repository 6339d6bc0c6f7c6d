/*
 * Forwards department operations to DepartamentoApiService, one api call per repository method
 * with no local state or caching. Each call runs inside SafeApiCall with a fixed string label that
 * names the operation. Reads go through executeGet and return the response type unchanged. Writes
 * go through execute and return nothing, so callers learn the outcome only from whether the call
 * throws.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.api.DepartamentoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.domain.DepartamentoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.AsignarPropiedadesDepartamentoRequest

/**
 * Holds only the api reference; every override is a single delegated call, so behaviour on failure
 * comes entirely from SafeApiCall.
 */
class DepartamentoRepositoryImpl(
    private val api: DepartamentoApiService
) : DepartamentoRepository {

    /**
     * Read methods pass their block to executeGet and hand back whatever it returns, without
     * mapping or filtering.
     */
    override suspend fun listarActivos(): List<DepartamentoSimpleResponse> =
        SafeApiCall.executeGet("listarDepartamentosActivos") { api.listarActivos() }

    override suspend fun listarTodos(): List<DepartamentoEdicionResponse> =
        SafeApiCall.executeGet("listarDepartamentosTodos") { api.listarTodos() }

    override suspend fun obtenerPorId(id: Long): DepartamentoEdicionResponse =
        SafeApiCall.executeGet("obtenerDepartamentoPorId") { api.obtenerPorId(id) }

    override suspend fun listarPropiedadesAsignadas(departamentoId: Long): List<PropiedadAsignadaResponse> =
        SafeApiCall.executeGet("listarPropiedadesAsignadasDepartamento") { api.listarPropiedadesAsignadas(departamentoId) }

    /**
     * The idempotencyKey goes to api.crear untouched; this repository neither creates nor checks
     * it, so the caller must supply it.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearDepartamentoRequest) {
        SafeApiCall.execute("crearDepartamento") { api.crear(idempotencyKey, request) }
    }

    override suspend fun actualizar(id: Long, request: ActualizarDepartamentoRequest) {
        SafeApiCall.execute("actualizarDepartamento") { api.actualizar(id, request) }
    }

    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute("eliminarDepartamento") { api.eliminar(id) }
    }

    /**
     * Differs from eliminar only in the api method and the label passed to SafeApiCall.
     */
    override suspend fun eliminarFisico(id: Long) {
        SafeApiCall.execute("eliminarFisicoDepartamento") { api.eliminarFisico(id) }
    }

    override suspend fun reactivar(id: Long) {
        SafeApiCall.execute("reactivarDepartamento") { api.reactivar(id) }
    }

    override suspend fun asignarPropiedades(departamentoId: Long, request: AsignarPropiedadesDepartamentoRequest) {
        SafeApiCall.execute("asignarPropiedadesDepartamento") { api.asignarPropiedades(departamentoId, request) }
    }

    /**
     * Both ids go straight to the api; nothing here checks that the property is assigned to the
     * department first.
     */
    override suspend fun eliminarAsignacion(departamentoId: Long, propiedadId: Long) {
        SafeApiCall.execute("eliminarAsignacionDepartamento") { api.eliminarAsignacion(departamentoId, propiedadId) }
    }
}
