/*
 * Wraps the product HTTP API behind the domain ProductoRepository interface so that callers never
 * touch ProductoApiService directly. Each method forwards its arguments to one API call and runs
 * it through SafeApiCall, passing a "Productos.*" label. Reads go through SafeApiCall.executeGet
 * and writes through SafeApiCall.execute. Where the API expects a request body, the method first
 * packs its loose arguments into the matching request object. The class holds no state of its own
 * besides the API service, so calls can be made in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api.ProductoApiService
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarBloqueoVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarCostoReferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarFotoGaleriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarNotaInternaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarValoresPropiedadRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.EstablecerExistenciaRequest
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
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/**
 * The API service is the only dependency and the only field, and no results are cached. Every
 * method is a suspend function, so it must be called from a coroutine.
 */
class ProductoRepositoryImpl(
    private val api: ProductoApiService,
) : ProductoRepository {

    /**
     * The filter object goes to the API whole. Page and size are forwarded as given, with no range
     * check or defaulting in this layer.
     */
    override suspend fun listarPaginado(
        filtro: ProductoFiltroConsulta,
        page: Int,
        size: Int,
    ): PageResponse<ProductoListadoUiResponse> =
        SafeApiCall.executeGet("Productos.listar") { api.listarPaginado(filtro, page, size) }

    override suspend fun listarPorCatalogo(
        catalogo: CatalogoProducto,
        catalogoId: Long,
        page: Int,
        size: Int,
    ): PageResponse<ProductoAsociadoResponse> =
        SafeApiCall.executeGet("Productos.porCatalogo") {
            // The server receives the catalogo's name as text, not the object, so renaming that
            // value changes what is sent.
            api.listarPorCatalogo(catalogo.name, catalogoId, page, size)
        }

    /**
     * The return type allows null, and this layer adds no fallback, so the caller must handle a
     * missing product.
     */
    override suspend fun buscarCatalogoPorCodigoBarras(codigo: String): ProductoListadoUiResponse? =
        SafeApiCall.executeGet("Productos.barras") {
            api.buscarCatalogoPorCodigoBarras(codigo)
        }

    override suspend fun obtenerPorId(id: Long): ProductoDetailCompleteFull =
        SafeApiCall.executeGet("Productos.detalle") { api.obtenerPorId(id) }

    override suspend fun listarValoresPropiedad(productoId: Long): List<ValorPropiedadProductoResponse> =
        SafeApiCall.executeGet("Productos.propiedades") { api.listarValoresPropiedad(productoId) }

    override suspend fun listarImagenes(productoId: Long): List<ProductoImagenResponse> =
        SafeApiCall.executeGet("Productos.imagenes") { api.listarImagenes(productoId) }

    /**
     * The limite value is forwarded unchanged and is not clamped here.
     */
    override suspend fun historialCostos(productoId: Long, limite: Int): List<HistorialCostoProductoResponse> =
        SafeApiCall.executeGet("Productos.historialCostos") {
            api.historialCostos(productoId, limite)
        }

    /**
     * The formato string is passed unchecked. The whole export comes back as one ByteArray held in
     * memory.
     */
    override suspend fun exportar(formato: String, filtro: ProductoFiltroConsulta): ByteArray =
        SafeApiCall.executeGet("Productos.exportar") { api.exportar(formato, filtro) }

    override suspend fun listarDepartamentos(): List<DepartamentoFiltroResponse> =
        SafeApiCall.executeGet("Productos.departamentos") { api.listarDepartamentos() }

    override suspend fun listarCategoriasPorDepartamento(departamentoId: Long): List<CategoriaFiltroResponse> =
        SafeApiCall.executeGet("Productos.categorias") {
            api.listarCategoriasPorDepartamento(departamentoId)
        }

    /**
     * Like the other Unit-returning writes below, this discards whatever SafeApiCall.execute
     * returns.
     */
    override suspend fun actualizarNotaInterna(id: Long, nota: String) {
        SafeApiCall.execute("Productos.notaInterna") {
            // The bare nota string is wrapped in its request body here, so callers never build the
            // DTO themselves.
            api.actualizarNotaInterna(id, ActualizarNotaInternaRequest(nota))
        }
    }

    override suspend fun actualizarBloqueoVenta(id: Long, bloquear: Boolean, motivo: String?) {
        SafeApiCall.execute("Productos.bloqueoVenta") {
            // The motivo value may be null whether blocking or unblocking. No pairing rule between
            // bloquear and motivo is checked in this layer.
            api.actualizarBloqueoVenta(id, ActualizarBloqueoVentaRequest(bloquear, motivo))
        }
    }

    override suspend fun actualizarCostoReferencia(id: Long, costo: Decimal) {
        SafeApiCall.execute("Productos.costoReferencia") {
            // The Decimal cost is placed in the request as received, with no rounding or sign
            // check here.
            api.actualizarCostoReferencia(id, ActualizarCostoReferenciaRequest(costo))
        }
    }

    /**
     * Both costo and observacion are optional, and the server's applied result is returned to the
     * caller rather than discarded.
     */
    override suspend fun establecerExistencia(
        productoId: Long,
        existencia: Decimal,
        costo: Decimal?,
        observacion: String?,
    ): ExistenciaAplicadaResponse =
        SafeApiCall.execute("Productos.existencia") {
            api.establecerExistencia(
                productoId,
                EstablecerExistenciaRequest(existencia, costo, observacion),
            )
        }

    override suspend fun darDeBaja(id: Long, razon: String) {
        // Unlike actualizarNotaInterna, the razon text goes to the API directly and is not wrapped
        // in a request object.
        SafeApiCall.execute("Productos.baja") { api.darDeBaja(id, razon) }
    }

    override suspend fun eliminarFisico(id: Long) {
        // This is a separate API call from darDeBaja and takes no reason argument.
        SafeApiCall.execute("Productos.eliminarFisico") { api.eliminarFisico(id) }
    }

    override suspend fun subirFotoPrincipal(
        id: Long,
        reemplazar: Boolean,
        full: ByteArray,
        thumb: ByteArray,
    ): String =
        SafeApiCall.execute("Productos.fotoPrincipal") {
            // The full image and the thumbnail are sent as two separate byte arrays, and the
            // reemplazar flag is forwarded as given. The String result comes straight from the
            // API.
            api.subirFotoPrincipal(id, reemplazar, full, thumb)
        }

    override suspend fun agregarFotoGaleria(
        idempotencyKey: String,
        productoId: Long,
        full: ByteArray,
        descripcion: String?,
        orden: Int?,
    ): ProductoImagenResponse =
        SafeApiCall.execute("Productos.agregarFoto") {
            // The idempotency key is forwarded unchanged. A retry meant to count as the same
            // upload must therefore reuse the caller's key, because nothing here generates or
            // stores one.
            api.agregarFotoGaleria(idempotencyKey, productoId, full, descripcion, orden)
        }

    override suspend fun reemplazarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        full: ByteArray,
    ): ProductoImagenResponse =
        SafeApiCall.execute("Productos.reemplazarFoto") {
            // Only the image bytes are replaced, and the descripcion and orden values are not sent
            // by this call.
            api.reemplazarFotoGaleria(productoId, imagenId, full)
        }

    override suspend fun actualizarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        descripcion: String?,
        orden: Int?,
    ): ProductoImagenResponse =
        SafeApiCall.execute("Productos.actualizarFoto") {
            // Only metadata is sent; no bytes are involved. Null descripcion or orden values are
            // placed in the request as nulls, so their meaning is decided by the API.
            api.actualizarFotoGaleria(
                productoId,
                imagenId,
                ActualizarFotoGaleriaRequest(descripcion, orden),
            )
        }

    override suspend fun eliminarFotoGaleria(productoId: Long, imagenId: Long) {
        SafeApiCall.execute("Productos.eliminarFoto") {
            // The image is addressed by both productoId and imagenId.
            api.eliminarFotoGaleria(productoId, imagenId)
        }
    }

    /**
     * This uses a separate endpoint from obtenerPorId and returns the edit-form shape,
     * ProductoEdicionResponse.
     */
    override suspend fun obtenerEdicion(id: Long): ProductoEdicionResponse =
        SafeApiCall.executeGet("Productos.edicion") { api.obtenerEdicion(id) }

    override suspend fun actualizarProducto(id: Long, request: ActualizarProductoRequest) {
        // The caller builds the full ActualizarProductoRequest, and it is forwarded as-is.
        SafeApiCall.execute("Productos.actualizar") { api.actualizarProducto(id, request) }
    }

    override suspend fun crearProducto(
        idempotencyKey: String,
        request: CrearProductoRequest,
        generarAutomaticamente: Boolean,
    ): ProductoDetalleLigeroResponse =
        SafeApiCall.execute("Productos.crear") {
            // As with agregarFotoGaleria, the caller owns the idempotency key. The
            // generarAutomaticamente flag is passed through untouched.
            api.crearProducto(idempotencyKey, request, generarAutomaticamente)
        }

    override suspend fun listarMarcas(): List<MarcaComboResponse> =
        SafeApiCall.executeGet("Productos.marcas") { api.listarMarcas() }

    override suspend fun listarProveedoresSelector(): List<ProveedorSelectorResponse> =
        SafeApiCall.executeGet("Productos.proveedores") { api.listarProveedoresSelector() }

    override suspend fun listarPropiedadesFinales(categoriaId: Long): List<PropiedadFinalResponse> =
        SafeApiCall.executeGet("Productos.propiedadesFinales") {
            // The properties are looked up by categoriaId, not by product.
            api.listarPropiedadesFinales(categoriaId)
        }

    override suspend fun reemplazarValoresPropiedad(
        productoId: Long,
        valores: List<ValorPropiedadItemRequest>,
    ): List<ValorPropiedadProductoResponse> =
        SafeApiCall.execute("Productos.valoresPropiedad") {
            // The whole list is sent in a single request object, and an empty list is sent as-is.
            // The caller gets back the list returned by the API.
            api.reemplazarValoresPropiedad(productoId, ActualizarValoresPropiedadRequest(valores))
        }
}
