/*
 * Implements the category repository by forwarding each call to CategoriaApiService inside a
 * SafeApiCall wrapper, with a string label for each operation. The listings, the lookup by id and
 * the final-properties query go through SafeApiCall.executeGet. Create, update, delete,
 * reactivate, move, reorder and property-assignment calls go through SafeApiCall.execute. No state
 * is kept beyond the injected api, so calls need no particular order. Methods without a declared
 * type return whatever SafeApiCall.execute yields for the api call.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.api.CategoriaApiService
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.AsignarPropiedadesCategoriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.MoverCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ReordenarCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaBasicaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain.CategoriaRepository

/**
 * The injected api is the only dependency, and nothing is cached between calls.
 */
class CategoriaRepositoryImpl(
    private val api: CategoriaApiService
) : CategoriaRepository {

    /**
     * The label passed to the wrapper need not match the method name, as listarCategoriasTodas for
     * listarTodas shows, and all labels in this class are distinct.
     */
    override suspend fun listarTodas(): List<CategoriaProductoResponse> =
        SafeApiCall.executeGet("listarCategoriasTodas") { api.listarTodas() }

    override suspend fun listarCategoriasUI(): List<CategoriaBasicaResponse> =
        SafeApiCall.executeGet("listarCategoriasUI") { api.listarCategoriasUI() }

    override suspend fun listarParaCombo(): List<CategoriaProductoComboResponse> =
        SafeApiCall.executeGet("listarCategoriasCombo") { api.listarParaCombo() }

    override suspend fun listarPorDepartamento(departamentoId: Long): List<CategoriaProductoResponse> =
        SafeApiCall.executeGet("listarCategoriasPorDepartamento") { api.listarPorDepartamento(departamentoId) }

    /**
     * The id goes to the api as given, and nothing here checks for zero or negative values.
     */
    override suspend fun obtenerPorId(id: Long): CategoriaProductoResponse =
        SafeApiCall.executeGet("obtenerCategoriaPorId") { api.obtenerPorId(id) }

    override suspend fun listarPropiedadesFinales(categoriaId: Long): List<PropiedadAsignadaResponse> =
        SafeApiCall.executeGet("listarPropiedadesFinalesCategoria") { api.listarPropiedadesFinales(categoriaId) }

    /**
     * The idempotency key is forwarded unchanged, and this class neither generates nor validates
     * it.
     */
    override suspend fun crear(
        idempotencyKey: String,
        request: CrearCategoriaProductoRequest
    ): CategoriaProductoResponse =
        SafeApiCall.execute("crearCategoria") { api.crear(idempotencyKey, request) }

    /**
     * Update goes through execute rather than executeGet, like every other write here.
     */
    override suspend fun actualizar(
        id: Long,
        request: ActualizarCategoriaProductoRequest
    ): CategoriaProductoResponse =
        SafeApiCall.execute("actualizarCategoria") { api.actualizar(id, request) }

    /**
     * eliminar and eliminarFisico are separate api calls with separate labels, and this layer adds
     * no confirmation or ordering between them.
     */
    override suspend fun eliminar(id: Long) =
        SafeApiCall.execute("eliminarCategoria") { api.eliminar(id) }

    override suspend fun eliminarFisico(id: Long) =
        SafeApiCall.execute("eliminarFisicoCategoria") { api.eliminarFisico(id) }

    override suspend fun reactivar(id: Long) =
        SafeApiCall.execute("reactivarCategoria") { api.reactivar(id) }

    /**
     * Move and reorder pass their whole request object through without inspecting it.
     */
    override suspend fun mover(request: MoverCategoriasRequest) =
        SafeApiCall.execute("moverCategoria") { api.mover(request) }

    override suspend fun reordenar(request: ReordenarCategoriasRequest) =
        SafeApiCall.execute("reordenarCategorias") { api.reordenar(request) }

    override suspend fun asignarPropiedades(categoriaId: Long, request: AsignarPropiedadesCategoriaRequest) =
        SafeApiCall.execute("asignarPropiedadesCategoria") { api.asignarPropiedades(categoriaId, request) }

    /**
     * The assignment is identified by both ids, passed category first and property second, in the
     * same order as the api call.
     */
    override suspend fun eliminarAsignacionCategoria(categoriaId: Long, propiedadId: Long) =
        SafeApiCall.execute("eliminarAsignacionCategoria") { api.eliminarAsignacionCategoria(categoriaId, propiedadId) }
}
