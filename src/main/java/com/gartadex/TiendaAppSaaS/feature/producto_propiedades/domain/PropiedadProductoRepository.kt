/*
 * Declares the suspend contract the feature uses for product properties and their options,
 * returning the remote response types directly. Properties and options both expose a logical
 * removal paired with a reactivation, and every option call takes the owning property id.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

interface PropiedadProductoRepository {

    // ── Propiedades ───────────────────────────────────────────────────────────

    /** Propiedades activas. */
    suspend fun listarActivas(): List<PropiedadProductoResponse>

    /** Todas las propiedades incluyendo inactivas. */
    suspend fun listarTodas(): List<PropiedadProductoResponse>

    /** Detalle de una propiedad. */
    suspend fun obtenerPorId(id: Long): PropiedadProductoResponse

    /**
     * Create and update share one request type, and update targets the property by id.
     */
    suspend fun crear(request: PropiedadProductoRequest): PropiedadProductoResponse
    suspend fun actualizar(id: Long, request: PropiedadProductoRequest): PropiedadProductoResponse

    /** Baja lógica. */
    suspend fun eliminar(id: Long)
    suspend fun reactivar(id: Long)
    /**
     * Kept apart from eliminar, which the interface marks as the logical removal.
     */
    suspend fun eliminarFisicamente(id: Long)

    /** Listado de productos que usan esta propiedad. */
    suspend fun listarProductosUsandoPropiedad(id: Long): List<ProductoUsandoPropiedadResponse>

    // ── Opciones ──────────────────────────────────────────────────────────────

    suspend fun listarOpciones(propiedadId: Long): List<PropiedadOpcionResponse>
    /**
     * orden may be omitted and is then passed as null.
     */
    suspend fun crearOpcion(propiedadId: Long, valor: String, orden: Int? = null): PropiedadOpcionResponse
    /**
     * Takes bare values with no per-item order and returns a list of option responses.
     */
    suspend fun crearOpcionesLote(propiedadId: Long, valores: List<String>): List<PropiedadOpcionResponse>
    /**
     * orden and colorRgba both default to null, so callers can pass only the value.
     */
    suspend fun actualizarOpcion(propiedadId: Long, opcionId: Long, valor: String, orden: Int? = null, colorRgba: String? = null): PropiedadOpcionResponse

    /** Baja lógica de una opción. */
    suspend fun eliminarOpcion(propiedadId: Long, opcionId: Long)
    suspend fun reactivarOpcion(propiedadId: Long, opcionId: Long)

    /**
     * Reordena las opciones según la lista de [idsOrdenados].
     */
    suspend fun reordenarOpciones(propiedadId: Long, idsOrdenados: List<Long>)
}
