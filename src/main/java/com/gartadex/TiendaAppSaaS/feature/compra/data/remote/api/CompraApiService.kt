/*
 * Wraps the backend's purchase endpoints in suspend functions over one shared Ktor HttpClient,
 * which is the only state the class holds. Each method builds a single request against a relative
 * path under "compras", adding query parameters, a JSON body or both. Read calls decode the
 * response into response DTOs. Most mutations return Unit without reading the response body. Every
 * POST sends the caller's idempotency key in the X-Idempotency-Key header, while the PUT and
 * DELETE calls send none. Listing and export share the filtros query builder, and the three batch
 * line calls share postLineas.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarLineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AdjuntarNotaAjusteRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AplicarStockCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.AplicarCostosCompraResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Consumo HTTP de las compras. La key de idempotencia llega por parametro
 * y se envia en el header X-Idempotency-Key.
 */
class CompraApiService(private val client: HttpClient) {

    /** Traduce el objeto de filtros al querystring que el backend espera. */
    private fun HttpRequestBuilder.filtros(f: CompraFiltroConsulta) {
        // Ktor's parameter() skips null values and adds the others with toString(), so unset
        // filters are left out of the URL. For example, if only proveedorId = 5 and q = "abc" are
        // set, the query is proveedorId=5&q=abc.
        parameter("proveedorId", f.proveedorId)
        parameter("estadoCompra", f.estadoCompra)
        parameter("estadoPago", f.estadoPago)
        parameter("pendientesPago", f.pendientesPago)
        parameter("desde", f.desde)
        parameter("hasta", f.hasta)
        parameter("q", f.q)
        parameter("orden", f.orden)
        parameter("direccion", f.direccion)
    }

    suspend fun listarPaginado(
        filtro: CompraFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<CompraResumenResponse> =
        client.get("compras") {
            // notaPendiente is not part of filtros, so only this paged listing sends it; exportar
            // ignores it even when it is set. Page and size are added after the filters. For
            // example, page 2 with size 20 adds &page=2&size=20.
            filtros(filtro)
            parameter("page", page)
            parameter("size", size)
            // Solo se manda cuando es true.
            if (filtro.notaPendiente) parameter("notaPendiente", true)
        }.body()

    /**
     * Takes no filters and no paging, and decodes a plain list instead of a PageResponse.
     */
    suspend fun listarVencidas(): List<CompraResumenResponse> =
        client.get("compras/vencidas").body()

    suspend fun obtenerPorId(id: Long): CompraDetalleResponse =
        client.get("compras/$id").body()

    /** Descarga la consulta como bytes crudos. */
    suspend fun exportar(formato: String, filtro: CompraFiltroConsulta): ByteArray =
        client.get("compras/exportar") {
            // formato goes into the query exactly as given; nothing here checks it. The response
            // is read as a ByteArray, so it is not parsed as JSON whatever format the server
            // returns.
            parameter("formato", formato)
            filtros(filtro)
        }.body()

    /**
     * This is the only creation call that returns data; it decodes the lighter response type, not
     * the full detail. The JSON content type is set before setBody so the request object is
     * serialized as JSON.
     */
    suspend fun crearCompra(idempotencyKey: String, request: CrearCompraRequest): CompraLigeroResponse =
        client.post("compras") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * A PUT without an idempotency key; the response is not read.
     */
    suspend fun actualizarCompra(id: Long, request: ActualizarCompraRequest) {
        client.put("compras/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Sends no body. The flag is added only when true, so passing false and leaving the parameter
     * out produce the same request.
     */
    suspend fun aplicarCompra(idempotencyKey: String, id: Long, aceptarDiferencia: Boolean = false) {
        client.post("compras/$id/aplicar") {
            header("X-Idempotency-Key", idempotencyKey)
            if (aceptarDiferencia) parameter("aceptarDiferencia", true)
        }
    }

    /**
     * Unlike aplicarCompra, this call sends a JSON body describing the stock to apply, and nothing
     * is returned.
     */
    suspend fun aplicarStock(idempotencyKey: String, id: Long, request: AplicarStockCompraRequest) {
        client.post("compras/$id/aplicar-stock") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Sends no body, but unlike the other apply calls it decodes a result.
     */
    suspend fun aplicarCostos(idempotencyKey: String, id: Long): AplicarCostosCompraResponse =
        client.post("compras/$id/aplicar-costos") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

    /**
     * anularCompra sends a JSON body, while descartarCompra below sends only the key.
     */
    suspend fun anularCompra(idempotencyKey: String, id: Long, request: AnularCompraRequest) {
        client.post("compras/$id/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun descartarCompra(idempotencyKey: String, id: Long) {
        client.post("compras/$id/descartar") {
            header("X-Idempotency-Key", idempotencyKey)
        }
    }

    /**
     * Payments are nested under the purchase id. anularPago adds the payment id to the path and
     * sends its own request body.
     */
    suspend fun registrarPago(idempotencyKey: String, compraId: Long, request: RegistrarPagoRequest) {
        client.post("compras/$compraId/pagos") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun anularPago(idempotencyKey: String, compraId: Long, pagoId: Long, request: AnularPagoRequest) {
        client.post("compras/$compraId/pagos/$pagoId/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Returns the created line, whereas the batch variants below return nothing.
     */
    suspend fun agregarLinea(idempotencyKey: String, id: Long, request: LineaCompraRequest): CompraDetalleLineaResponse =
        client.post("compras/$id/lineas") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Line edits and deletes carry no idempotency key. eliminarLinea sends neither a body nor a
     * content type.
     */
    suspend fun actualizarLinea(id: Long, lineaId: Long, request: ActualizarLineaCompraRequest) {
        client.put("compras/$id/lineas/$lineaId") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun eliminarLinea(id: Long, lineaId: Long) {
        client.delete("compras/$id/lineas/$lineaId")
    }

    /**
     * The three batch calls differ only in their path segment and send the same list payload
     * through postLineas. An empty list is still posted, because nothing here checks it.
     */
    suspend fun agregarLineasBatch(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        postLineas("compras/$id/lineas-batch", idempotencyKey, lineas)
    }

    suspend fun completarDesglose(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        postLineas("compras/$id/desglose", idempotencyKey, lineas)
    }

    suspend fun capturarDesgloseSimple(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        postLineas("compras/$id/desglose-historial", idempotencyKey, lineas)
    }

    /**
     * Adjustments are nested under the purchase. The note and cancel calls below also add the
     * adjustment id to the path.
     */
    suspend fun registrarAjuste(idempotencyKey: String, compraId: Long, request: RegistrarAjusteCompraRequest) {
        client.post("compras/$compraId/ajustes") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun adjuntarNotaAjuste(
        idempotencyKey: String,
        compraId: Long,
        ajusteId: Long,
        request: AdjuntarNotaAjusteRequest
    ) {
        client.post("compras/$compraId/ajustes/$ajusteId/nota") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun anularAjuste(
        idempotencyKey: String,
        compraId: Long,
        ajusteId: Long,
        request: AnularAjusteCompraRequest
    ) {
        client.post("compras/$compraId/ajustes/$ajusteId/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /** Envia la lista de lineas a la ruta indicada con el header de idempotencia. */
    private suspend fun postLineas(
        ruta: String,
        idempotencyKey: String,
        lineas: List<LineaCompraRequest>
    ) {
        // The list itself is the body, with no wrapper object, under the same JSON content type
        // and key header as the single-object calls.
        client.post(ruta) {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(lineas)
        }
    }
}
