/*
 * Declares the suspend operations the department feature calls: lookups, creation with an
 * idempotency key, update, two deletions, reactivation, and assigning or removing product
 * properties per department. Every function suspends, so callers need a coroutine, and results
 * come back as the remote response classes themselves.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.domain

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.AsignarPropiedadesDepartamentoRequest

interface DepartamentoRepository {

    // ── Consultas ─────────────────────────────────────────────────────────────
    suspend fun listarActivos(): List<DepartamentoSimpleResponse>
    /**
     * Returns the edición response type, whereas listarActivos returns the simple one.
     */
    suspend fun listarTodos(): List<DepartamentoEdicionResponse>
    suspend fun obtenerPorId(id: Long): DepartamentoEdicionResponse
    /**
     * Keyed by department id; the element type comes from the producto_categoria feature package.
     */
    suspend fun listarPropiedadesAsignadas(departamentoId: Long): List<PropiedadAsignadaResponse>

    // ── CRUD ──────────────────────────────────────────────────────────────────
    suspend fun crear(idempotencyKey: String, request: CrearDepartamentoRequest)
    suspend fun actualizar(id: Long, request: ActualizarDepartamentoRequest)
    suspend fun eliminar(id: Long)
    /**
     * Kept apart from eliminar; both take only the id, so the method chosen alone decides which
     * deletion runs.
     */
    suspend fun eliminarFisico(id: Long)
    suspend fun reactivar(id: Long)

    // ── Asignación de propiedades ─────────────────────────────────────────────
    suspend fun asignarPropiedades(departamentoId: Long, request: AsignarPropiedadesDepartamentoRequest)
    /**
     * Removes a single property by both ids, while asignarPropiedades sends one request for the
     * whole department.
     */
    suspend fun eliminarAsignacion(departamentoId: Long, propiedadId: Long)
}
