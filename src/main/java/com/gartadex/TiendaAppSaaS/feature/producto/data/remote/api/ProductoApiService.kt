/*
 * Wraps a Ktor HttpClient with one suspend function per product-related HTTP endpoint: paged
 * listing and search, lookups, export, filter and form combos, single-field updates, stock,
 * removal, images, creation and editing. Each function builds a relative path, so the host comes
 * from the client's own setup, then adds query parameters, a JSON body or a multipart form, and
 * decodes the reply with body() into its declared return type. Listing and export share the
 * private filtros extension for filter and sort parameters, and every image upload builds its
 * parts through the webp helper. The only state is the injected client, so calls are independent
 * and need no order.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarBloqueoVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarCostoReferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarFotoGaleriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarNotaInternaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarValoresPropiedadRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.EstablecerExistenciaRequest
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
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart

/**
 * Holds no state beyond the client; callers decide retries, threading and how a failed call
 * surfaces.
 */
class ProductoApiService(private val client: HttpClient) {
    // Inyecta en la petición todos los filtros/orden de la consulta.
    // No inyecta q: cada llamada elige su endpoint según si hay búsqueda.
    private fun HttpRequestBuilder.filtros(f: ProductoFiltroConsulta) {
        // Ktor's parameter() appends nothing for a null value, so any unset filter is left out of
        // the query string rather than sent as "null".
        parameter("estado", f.estado)
        parameter("departamentoId", f.departamentoId)
        parameter("categoriaId", f.categoriaId)
        parameter("conStock", f.conStock)
        parameter("soloNuevos", f.soloNuevos)
        parameter("orden", f.orden)
        parameter("direccion", f.direccion)
    }

    // Sin búsqueda: /productos/paginado/todos; con búsqueda: /productos/buscar?q=.
    suspend fun listarPaginado(
        filtro: ProductoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<ProductoListadoUiResponse> {
        val q = filtro.q?.trim()?.takeIf { it.isNotEmpty() }
        val path = if (q == null) "productos/paginado/todos" else "productos/buscar"
        return client.get(path) {
            parameter("q", q)
            filtros(filtro)
            // page and size follow the filters and go to whichever endpoint was chosen above.
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    suspend fun listarPorCatalogo(
        catalogo: String,
        catalogoId: Long,
        page: Int,
        size: Int
    ): PageResponse<ProductoAsociadoResponse> {
        return client.get("productos/por-catalogo") {
            // catalogo names the kind of catalog and catalogoId the entry within it; both are
            // passed through unchecked.
            parameter("catalogo", catalogo)
            parameter("catalogoId", catalogoId)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    suspend fun buscarCatalogoPorCodigoBarras(
        codigo: String
    ): ProductoListadoUiResponse {
        // The barcode is placed in the path, not the query, so it is percent-encoded to stay a
        // single path segment even if it holds reserved characters.
        val codigoSeguro = codigo.encodeURLPathPart()
        return client.get("productos/catalogo/buscar-por-barras/$codigoSeguro")
            .body()
    }

    suspend fun obtenerPorId(
        id: Long
    ): ProductoDetailCompleteFull {
        // Returns the full detail DTO; listing screens use the lighter ProductoListadoUiResponse
        // instead.
        return client.get("productos/$id").body()
    }

    suspend fun listarValoresPropiedad(
        productoId: Long
    ): List<ValorPropiedadProductoResponse> {
        // Returns the product's current property values, the same DTO type that
        // reemplazarValoresPropiedad returns.
        return client.get("productos/$productoId/valores-propiedad").body()
    }

    suspend fun listarImagenes(productoId: Long): List<ProductoImagenResponse> =
        client.get("productos/$productoId/imagenes").body()

    /**
     * Served under the inventario prefix rather than productos; limite is sent as a query
     * parameter.
     */
    suspend fun historialCostos(productoId: Long, limite: Int): List<HistorialCostoProductoResponse> =
        client.get("inventario/productos/$productoId/historial-costos") {
            parameter("limite", limite)
        }.body()

    /** Descarga la exportación de productos en el formato indicado, aplicando los filtros de consulta. */
    suspend fun exportar(formato: String, filtro: ProductoFiltroConsulta): ByteArray {
        return client.get("productos/exportar") {
            parameter("formato", formato)
            // Unlike listarPaginado, the path stays fixed and q is only appended when it is
            // non-blank after trimming. The response body is read as raw bytes, so callers receive
            // the file contents undecoded.
            filtro.q?.trim()?.takeIf { it.isNotEmpty() }?.let { parameter("q", it) }
            filtros(filtro)
        }.body()
    }

    /**
     * Feeds the department filter; its ids are what ProductoFiltroConsulta.departamentoId carries.
     */
    suspend fun listarDepartamentos(): List<DepartamentoFiltroResponse> =
        client.get("departamentos/listar-activos").body()

    /**
     * Loaded once a department is chosen, giving the categories for the categoriaId filter.
     */
    suspend fun listarCategoriasPorDepartamento(departamentoId: Long): List<CategoriaFiltroResponse> =
        client.get("categorias-producto/departamento/$departamentoId").body()

    suspend fun actualizarNotaInterna(id: Long, request: ActualizarNotaInternaRequest) {
        // The response is never read, so nothing is returned; whether an error status throws
        // depends on how the client is configured.
        client.patch("productos/$id/nota-interna") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Actualiza el bloqueo de venta de un producto.
     */
    suspend fun actualizarBloqueoVenta(id: Long, request: ActualizarBloqueoVentaRequest) {
        client.patch("productos/$id/bloqueo-venta") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Actualiza el costo de referencia de un producto.
     */
    suspend fun actualizarCostoReferencia(id: Long, request: ActualizarCostoReferenciaRequest) {
        client.patch("productos/$id/costo-referencia") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Establece la existencia actual de un producto.
     */
    suspend fun establecerExistencia(productoId: Long, request: EstablecerExistenciaRequest): ExistenciaAplicadaResponse {
        // Unlike the PATCH updates above, this PUT decodes a reply describing the stock that was
        // applied.
        return client.put("inventario/productos/$productoId/existencia") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    // Baja pasa razon como query param; el resto va sin cuerpo.
    suspend fun darDeBaja(id: Long, razon: String) {
        // razon travels as a query parameter and Ktor URL-encodes it, so free text with spaces is
        // allowed.
        client.delete("productos/$id") { parameter("razon", razon) }
    }

    // Borrado definitivo del producto, sin cuerpo.
    suspend fun eliminarFisico(id: Long) {
        // Uses its own eliminar-fisico path, separate from the soft removal in darDeBaja that
        // deletes productos/{id}.
        client.delete("productos/eliminar-fisico/$id")
    }

    // === IMAGENES 
    /** Parte multipart WebP; el nombre del campo (full|thumb) se mapea a full.webp / thumb.webp. */
    private fun FormBuilder.webp(campo: String, bytes: ByteArray) {
        // The field name also becomes the file name, so "thumb" is sent as thumb.webp with content
        // type image/webp.
        append(campo, bytes, Headers.build {
            append(HttpHeaders.ContentType, "image/webp")
            append(HttpHeaders.ContentDisposition, "filename=\"$campo.webp\"")
        })
    }

    /** Multipart full+thumb en el MISMO request. PUT productos/{id}/asignar-imagen, o actualizar-imagen si reemplazar. */
    suspend fun subirFotoPrincipal(id:Long, reemplazar:Boolean, full:ByteArray, thumb:ByteArray): String =
        client.put("productos/$id/${if(reemplazar) "actualizar-imagen" else "asignar-imagen"}") {
            setBody(MultiPartFormDataContent(formData { webp("full", full); webp("thumb", thumb) }))
        }.bodyAsText()

    // POST productos/{id}/imagenes, agrega (no reemplaza) una foto
    //    de galería. Solo envía 'full', con descripción y orden opcionales.
    suspend fun agregarFotoGaleria(
        idempotencyKey: String,
        productoId: Long, full: ByteArray,
        descripcion: String?, orden: Int?
    ): ProductoImagenResponse = client.submitFormWithBinaryData(
        url = "productos/$productoId/imagenes",
        formData = formData {
            // Only the full image is sent; the optional fields are appended only when non-null,
            // and orden is sent as its decimal string, e.g. 3 becomes "3".
            webp("full", full)
            descripcion?.let { append("descripcion", it) }
            orden?.let { append("orden", it.toString()) }
        },
    ) {
        // The key goes in a header instead of the form, so reusing the same key when resending the
        // same upload lets the two requests be matched.
        header("X-Idempotency-Key", idempotencyKey)
    }.body()

    // PUT productos/{id}/imagenes/{imagenId}, reemplaza una foto
    //    de galería existente. Solo 'full'.
    suspend fun reemplazarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        full: ByteArray,
    ): ProductoImagenResponse = client.submitFormWithBinaryData(
        url = "productos/$productoId/imagenes/$imagenId",
        formData = formData {
            // No description or order is sent here; those are changed through
            // actualizarFotoGaleria.
            webp("full", full)
        },
    ) {
        // submitFormWithBinaryData sends POST by default, so the method is switched to PUT to
        // reach the replace route instead of the add route.
        method = HttpMethod.Put
    }.body()

    suspend fun actualizarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        request: ActualizarFotoGaleriaRequest
    ): ProductoImagenResponse =
        client.patch("productos/$productoId/imagenes/$imagenId") {
            // Sends only the JSON metadata; the image bytes are left untouched and the updated
            // image DTO is returned.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun eliminarFotoGaleria(productoId: Long, imagenId: Long) {
        // The id pair addresses one gallery image; the main photo is handled by
        // subirFotoPrincipal.
        client.delete("productos/$productoId/imagenes/$imagenId")
    }

    /**
     * Loads the form-ready shape of a product, distinct from the detail DTO returned by
     * obtenerPorId.
     */
    suspend fun obtenerEdicion(id: Long): ProductoEdicionResponse =
        client.get("productos/$id/edicion").body()

    suspend fun crearProducto(
        idempotencyKey: String,
        request: CrearProductoRequest,
        generarAutomaticamente: Boolean
    ): ProductoDetalleLigeroResponse {
        return client.post("productos/crear") {
            header("X-Idempotency-Key", idempotencyKey)
            // The flag travels as a query parameter beside the JSON body, and the idempotency key
            // as a header.
            parameter("generarAutomaticamente", generarAutomaticamente)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun actualizarProducto(
        id: Long,
        request: ActualizarProductoRequest
    ) {
        // Full replacement through PUT; unlike crearProducto, the response is not read and nothing
        // is returned.
        client.put("productos/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun listarMarcas(): List<MarcaComboResponse> {
        return client.get("producto/marcas/listar-activos")
            .body()
    }

    suspend fun listarProveedoresSelector(): List<ProveedorSelectorResponse> =
        client.get("proveedores/selector").body()

    /**
     * Lists the properties available to a category, which the form then fills for a product.
     */
    suspend fun listarPropiedadesFinales(categoriaId: Long): List<PropiedadFinalResponse> =
        client.get("categorias-producto/$categoriaId/propiedades/finales").body()

    suspend fun reemplazarValoresPropiedad(
        productoId: Long,
        request: ActualizarValoresPropiedadRequest,
    ): List<ValorPropiedadProductoResponse> =
        client.put("productos/$productoId/valores-propiedad") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
