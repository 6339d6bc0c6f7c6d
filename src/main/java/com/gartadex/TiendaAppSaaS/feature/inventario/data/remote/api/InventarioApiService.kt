/*
 * Wraps the inventory HTTP endpoints in suspend functions over one shared Ktor HttpClient, using
 * paths relative to whatever base the client resolves against. Queries send their filters and
 * page/size as query parameters and deserialize the reply into the type each function returns.
 * Paged lists come back wrapped in PageResponse. Writes send a JSON body. The three stock
 * movements also attach a caller-supplied key header and return nothing, so the response body is
 * never read.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.ActualizarVencimientoLoteRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.ConsumoLoteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteActualizadoResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Servicio remoto del modulo de inventario.
 */
class InventarioApiService(
    private val client: HttpClient
) {

    /**
     * The content type is set before setBody so the request object is sent as JSON, and the parsed
     * reply is returned to the caller.
     */
    suspend fun validarStock(request: ValidarStockRequest): ValidarStockResponse {
        return client.post("inventario/stock/validar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /**
     * page and size are forwarded unchanged, so their numbering and limits are decided by the
     * server.
     */
    suspend fun stockPorBodega(bodegaId: Long, page: Int, size: Int): PageResponse<StockBodegaResumenResponse> {
        return client.get("inventario/stock/bodega/$bodegaId") {
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    suspend fun stockPorProducto(productoId: Long, page: Int, size: Int): PageResponse<StockBodegaResumenResponse> {
        return client.get("inventario/stock/producto/$productoId") {
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    /**
     * Reading the body as a ByteArray returns the raw exported bytes without parsing them. formato
     * is passed through as free text.
     */
    suspend fun exportarStockBodega(bodegaId: Long, formato: String): ByteArray {
        return client.get("inventario/stock/bodega/$bodegaId/exportar") {
            parameter("formato", formato)
        }.body()
    }

    /**
     * Ktor's parameter skips null values, so a null bodegaId omits the filter rather than sending
     * an empty one. For example, productoId 7 with a null bodega, page 0 and size 20 yields
     * productoId=7&page=0&size=20.
     */
    suspend fun kardex(productoId: Long, bodegaId: Long?, page: Int, size: Int): PageResponse<KardexResumenResponse> {
        return client.get("inventario/kardex") {
            parameter("productoId", productoId)
            parameter("bodegaId", bodegaId)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    /**
     * soloDisponibles is always sent, as true or false, while a null bodegaId drops that filter.
     * The server does the filtering.
     */
    suspend fun lotes(
        productoId: Long,
        bodegaId: Long?,
        soloDisponibles: Boolean,
        page: Int,
        size: Int
    ): PageResponse<LoteInventarioResumenResponse> {
        return client.get("inventario/lotes") {
            parameter("productoId", productoId)
            parameter("bodegaId", bodegaId)
            parameter("soloDisponibles", soloDisponibles)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    /**
     * Returns a plain list, not a PageResponse, so every consumption of the lot arrives in one
     * reply.
     */
    suspend fun consumosLote(loteId: Long): List<ConsumoLoteResumenResponse> {
        return client.get("inventario/lotes/$loteId/consumos").body()
    }

    suspend fun loteReferencia(loteId: Long): LoteReferenciaResponse {
        return client.get("inventario/lotes/$loteId/referencia").body()
    }

    /**
     * Both filters are optional here. When bodegaId and estado are null, only page and size reach
     * the server.
     */
    suspend fun vencimientos(
        bodegaId: Long?,
        estado: String?,
        page: Int,
        size: Int
    ): PageResponse<VencimientoLoteResponse> {
        return client.get("inventario/vencimientos") {
            parameter("bodegaId", bodegaId)
            parameter("estado", estado)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    /**
     * Uses PATCH on the lot's expiry path with a JSON body and returns the server's updated view.
     */
    suspend fun actualizarVencimientoLote(
        loteId: Long,
        request: ActualizarVencimientoLoteRequest
    ): VencimientoLoteActualizadoResponse {
        return client.patch("inventario/lotes/$loteId/vencimiento") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    /**
     * The key is copied verbatim into the X-Idempotency-Key header. No body is read, so the caller
     * gets Unit whenever the call returns.
     */
    suspend fun ajustePositivo(idempotencyKey: String, request: AjusteInventarioRequest) {
        client.post("inventario/ajuste-positivo") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun ajusteNegativo(idempotencyKey: String, request: AjusteInventarioRequest) {
        client.post("inventario/ajuste-negativo") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Follows the same request pattern as the two adjustments: header, JSON body, and no response
     * parsing.
     */
    suspend fun transferencia(idempotencyKey: String, request: TransferenciaInventarioRequest) {
        client.post("inventario/transferencia") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
