/*
 * Declares the suspending contract for product categories: queries, creation and editing, deletion
 * and reactivation, moving and reordering, and attaching or detaching properties. Signatures use
 * the remote request and response types directly, so callers handle the same objects the API layer
 * exchanges. The Koin module binds this interface to CategoriaRepositoryImpl.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.AsignarPropiedadesCategoriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.MoverCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ReordenarCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaBasicaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse

interface CategoriaRepository {

    // ── Consultas ─────────────────────────────────────────────────────────────
    suspend fun listarTodas()                                : List<CategoriaProductoResponse>
    /**
     * Returns the basic response type, a different shape from the full objects listarTodas
     * returns.
     */
    suspend fun listarCategoriasUI()                         : List<CategoriaBasicaResponse>
    /**
     * Returns combo-specific response items instead of full categories.
     */
    suspend fun listarParaCombo()                            : List<CategoriaProductoComboResponse>
    /**
     * Same element type as listarTodas, narrowed to one department id.
     */
    suspend fun listarPorDepartamento(departamentoId: Long)  : List<CategoriaProductoResponse>
    /**
     * The return type is non-null, so a missing id cannot be reported as null.
     */
    suspend fun obtenerPorId(id: Long)                       : CategoriaProductoResponse
    suspend fun listarPropiedadesFinales(categoriaId: Long)  : List<PropiedadAsignadaResponse>

    // ── CRUD ──────────────────────────────────────────────────────────────────
    suspend fun crear(idempotencyKey: String, request: CrearCategoriaProductoRequest)
            : CategoriaProductoResponse
    /**
     * The target id is passed separately from the request body.
     */
    suspend fun actualizar(id: Long, request: ActualizarCategoriaProductoRequest)
            : CategoriaProductoResponse
    suspend fun eliminar(id: Long)
    /**
     * A separate operation from eliminar. Both return Unit, so failure can only surface as a
     * thrown exception.
     */
    suspend fun eliminarFisico(id: Long)
    suspend fun reactivar(id: Long)

    // ── Operaciones estructurales ─────────────────────────────────────────────
    suspend fun mover(request: MoverCategoriasRequest)
    /**
     * Like mover, it takes only a request body and no category id.
     */
    suspend fun reordenar(request: ReordenarCategoriasRequest)

    // ── Asignación de propiedades ─────────────────────────────────────────────
    suspend fun asignarPropiedades(categoriaId: Long, request: AsignarPropiedadesCategoriaRequest)
    /**
     * Detaches one property, identified by both ids, unlike the batch request body used by
     * asignarPropiedades.
     */
    suspend fun eliminarAsignacionCategoria(categoriaId: Long, propiedadId: Long)
}
