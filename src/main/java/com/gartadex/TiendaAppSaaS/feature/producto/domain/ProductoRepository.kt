/*
 * Declares the suspend operations used to read and change products: paged and catalog listings,
 * barcode lookup, full detail, property values, images, cost history, export, department and
 * category filters, and edits such as internal notes, sale blocking, reference cost, stock,
 * removal, creation and editing. Every method is a suspend function, so callers must run it inside
 * a coroutine. Reads return response types from the remote data package. Writes take plain values
 * or request objects, and about half of them return Unit. Product creation and adding a gallery
 * photo both take an idempotency key from the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ValorPropiedadItemRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ExistenciaAplicadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoAsociadoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PropiedadFinalResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

interface ProductoRepository {

    /**
     * Pages are chosen by page and size over the products that match filtro, and the rows come
     * back wrapped in a PageResponse.
     */
    suspend fun listarPaginado(
        filtro: ProductoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<ProductoListadoUiResponse>

    /** Listado por catálogo paginado */
    suspend fun listarPorCatalogo(
        catalogo: CatalogoProducto,
        catalogoId: Long,
        page: Int,
        size: Int
    ): PageResponse<ProductoAsociadoResponse>

    /**
     * The result is nullable, so a barcode with no match gives null. This differs from
     * obtenerPorId, whose result type is non-null.
     */
    suspend fun buscarCatalogoPorCodigoBarras(codigo: String): ProductoListadoUiResponse?

    suspend fun obtenerPorId(id: Long): ProductoDetailCompleteFull

    /**
     * Returns the same element type as reemplazarValoresPropiedad, so both can feed the same
     * display.
     */
    suspend fun listarValoresPropiedad(productoId: Long): List<ValorPropiedadProductoResponse>

    suspend fun listarImagenes(productoId: Long): List<ProductoImagenResponse>

    suspend fun historialCostos(
        productoId: Long,
        limite: Int
    ): List<HistorialCostoProductoResponse>

    /**
     * Uses the same filter type as listarPaginado and returns the whole export as raw bytes in the
     * given formato.
     */
    suspend fun exportar(
        formato: String,
        filtro: ProductoFiltroConsulta
    ): ByteArray

    suspend fun listarDepartamentos(): List<DepartamentoFiltroResponse>

    /**
     * Categories are listed per department, so a department id must be known before its categories
     * can be fetched.
     */
    suspend fun listarCategoriasPorDepartamento(
        departamentoId: Long
    ): List<CategoriaFiltroResponse>

    suspend fun actualizarNotaInterna(
        id: Long,
        nota: String
    )

    /**
     * motivo is nullable, so a call may leave the reason out.
     */
    suspend fun actualizarBloqueoVenta(
        id: Long,
        bloquear: Boolean,
        motivo: String?
    )

    /**
     * The cost is a Decimal rather than a Double.
     */
    suspend fun actualizarCostoReferencia(
        id: Long,
        costo: Decimal
    )

    /**
     * Both costo and observacion are nullable and may be left out. The applied stock comes back as
     * an ExistenciaAplicadaResponse.
     */
    suspend fun establecerExistencia(
        productoId: Long,
        existencia: Decimal,
        costo: Decimal?,
        observacion: String?
    ): ExistenciaAplicadaResponse

    /**
     * Requires a razon, while eliminarFisico below takes only the id.
     */
    suspend fun darDeBaja(
        id: Long,
        razon: String
    )

    suspend fun eliminarFisico(id: Long)

    // --- Imágenes ---
    suspend fun subirFotoPrincipal(
        id: Long,
        reemplazar: Boolean,
        full: ByteArray,
        thumb: ByteArray
    ): String

    /**
     * Sends only the full-size bytes, while subirFotoPrincipal also needs a thumbnail. The
     * idempotency key lets a retried request be recognised as the same upload.
     */
    suspend fun agregarFotoGaleria(
        idempotencyKey: String,
        productoId: Long,
        full: ByteArray,
        descripcion: String?,
        orden: Int?
    ): ProductoImagenResponse

    /**
     * Sends new image bytes for an existing gallery entry named by productoId and imagenId.
     */
    suspend fun reemplazarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        full: ByteArray
    ): ProductoImagenResponse

    /**
     * Changes only descripcion and orden, and sends no image bytes.
     */
    suspend fun actualizarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        descripcion: String?,
        orden: Int?
    ): ProductoImagenResponse

    suspend fun eliminarFotoGaleria(
        productoId: Long,
        imagenId: Long
    )

    // ===== Edicion + creacion =====

    suspend fun obtenerEdicion(id: Long): ProductoEdicionResponse

    suspend fun actualizarProducto(
        id: Long,
        request: ActualizarProductoRequest
    )

    /**
     * Unlike actualizarProducto, this takes an idempotency key and the generarAutomaticamente
     * flag, and it returns a light detail response.
     */
    suspend fun crearProducto(
        idempotencyKey: String,
        request: CrearProductoRequest,
        generarAutomaticamente: Boolean
    ): ProductoDetalleLigeroResponse

    suspend fun listarMarcas(): List<MarcaComboResponse>

    suspend fun listarProveedoresSelector(): List<ProveedorSelectorResponse>

    /**
     * Properties are listed per category, so the category must be known before values can be
     * chosen.
     */
    suspend fun listarPropiedadesFinales(
        categoriaId: Long
    ): List<PropiedadFinalResponse>

    /**
     * Takes the whole list of values at once and returns the resulting values.
     */
    suspend fun reemplazarValoresPropiedad(
        productoId: Long,
        valores: List<ValorPropiedadItemRequest>
    ): List<ValorPropiedadProductoResponse>
}
