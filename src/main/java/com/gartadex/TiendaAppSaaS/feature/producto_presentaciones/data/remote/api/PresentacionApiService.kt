/*
 * Wraps a product's presentation endpoints in suspend functions, each sending exactly one request
 * through the injected Ktor HttpClient. Every path starts from the product id, and calls on a
 * single presentation add its id, so callers must pass ids that belong together. The three listing
 * calls decode the JSON reply into typed lists. Updates, creations and deletions return nothing to
 * the caller. The class keeps no state besides the client.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response.HistorialPrecioPresentacionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PresentacionApiService(private val client: HttpClient) {

    /**
     * The body() call decodes the whole reply as a list of PresentacionProductoResponse; a payload
     * that does not match makes it throw instead of returning a partial list.
     */
    suspend fun listarParaCompras(productoId: Long): List<PresentacionProductoResponse> =
        client.get("productos/$productoId/presentaciones-compra").body()

    suspend fun listarParaInventario(productoId: Long): List<PresentacionProductoResponse> =
        client.get("productos/$productoId/presentaciones-inventario").body()

    /**
     * The history is addressed through both ids, so a presentation id paired with the wrong
     * product id points at a different resource path.
     */
    suspend fun listarHistorialPrecios(
        productoId: Long,
        presentacionId: Long
    ): List<HistorialPrecioPresentacionResponse> =
        client.get("productos/$productoId/presentaciones/$presentacionId/historial-precios").body()

    suspend fun actualizarPresentacion(
        productoId: Long,
        presentacionId: Long,
        tipo: String,
        request: ActualizarPresentacionRequest
    ) {
        client.put("productos/$productoId/presentaciones/$presentacionId") {
            // The tipo value travels in the query string (for example ?tipo=X), not in the JSON
            // body.
            parameter("tipo", tipo)
            // The JSON content type is set before setBody so that Ktor content negotiation
            // serializes the request object as JSON; without it the body would not be encoded as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun agregarCodigoBarraSecundario(
        idempotencyKey: String,
        productoId: Long,
        presentacionId: Long,
        request: CrearCodigoBarrasRequest,
    ) {
        client.post("productos/$productoId/presentaciones/$presentacionId/codigos-barras") {
            // Only the three creation calls send X-Idempotency-Key, and the key is passed through
            // from the caller unchanged.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun eliminarCodigoBarraSecundario(productoId: Long, presentacionId: Long, codigoId: Long) {
        // Deletes one secondary barcode by its id, whereas the next method deletes at the
        // collection path with no id.
        client.delete("productos/$productoId/presentaciones/$presentacionId/codigos-barras/$codigoId")
    }

    suspend fun eliminarTodosCodigosBarrasSecundarios(productoId: Long, presentacionId: Long) {
        client.delete("productos/$productoId/presentaciones/$presentacionId/codigos-barras")
    }

    /**
     * Deactivation is a DELETE on the presentation path itself; reactivar undoes it with a PUT
     * that has no body, and physical removal uses the separate /fisico path.
     */
    suspend fun desactivar(productoId: Long, presentacionId: Long) {
        client.delete("productos/$productoId/presentaciones/$presentacionId")
    }

    suspend fun reactivar(productoId: Long, presentacionId: Long) {
        client.put("productos/$productoId/presentaciones/$presentacionId/reactivar")
    }

    suspend fun eliminarFisica(productoId: Long, presentacionId: Long) {
        client.delete("productos/$productoId/presentaciones/$presentacionId/fisico")
    }

    suspend fun crearVenta(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionVentaRequest,
    ) {
        // Sales and inventory presentations are created through separate sub-paths of the same
        // product, each with its own request type.
        client.post("productos/$productoId/presentaciones/venta") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun crearInventario(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionInventarioRequest,
    ) {
        client.post("productos/$productoId/presentaciones/inventario") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
