/*
 * Wraps the inventory-count REST endpoints in suspend functions that each build one Ktor request
 * on a path relative to the injected HttpClient and, where a result is wanted, decode the response
 * body into a DTO with body(). The class holds no state beyond the client, so every call is
 * independent and nothing is cached between them. Paths nest items, captures and registros under a
 * count id, and registros further under an item id. Every POST carries a caller-supplied
 * X-Idempotency-Key header, while GET, PATCH and DELETE calls send none. Query filters passed as
 * null are left out of the URL, because Ktor's parameter() skips null values.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.ActualizarConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarItemConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AnularConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoCapturaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.CrearConteoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Remote API client for inventory counts. Creation calls send an idempotency key
 * header so that a retried request does not create a second count.
 */
class ConteoApiService(private val client: HttpClient) {
    /**
     * Both creation methods decode a CrearConteoResponse; the key only protects against a
     * duplicate count when a retry reuses the same value instead of generating a new one.
     */
    suspend fun crear(idempotencyKey: String, request: CrearRevisionConteoRequest) =
        client.post("inventario/conteos") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<CrearConteoResponse>()

    /**
     * Same header and JSON contract as crear, but posts to the /inicial sub-path with a
     * CrearConteoInicialRequest body.
     */
    suspend fun crearInicial(idempotencyKey: String, request: CrearConteoInicialRequest) =
        client.post("inventario/conteos/inicial") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<CrearConteoResponse>()

    /**
     * Posts a capture at count level with no item id in the path, unlike agregarRegistro, which
     * targets one item; both decode a ConteoRegistroResponse.
     */
    suspend fun agregarCaptura(idempotencyKey: String, id: Long, request: CapturaConteoRequest): ConteoRegistroResponse =
        client.post("inventario/conteos/$id/capturas") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Both arguments are non-null, so both always appear in the query string, for example
     * soloMias=false&limite=50.
     */
    suspend fun listarCapturas(id: Long, soloMias: Boolean, limite: Int): List<ConteoRegistroResponse> =
        client.get("inventario/conteos/$id/capturas") {
            parameter("soloMias", soloMias)
            parameter("limite", limite)
        }.body()

    /**
     * Sends no body and no content type, so the count id in the path and the key header are the
     * whole request; the result decodes as the full count detail.
     */
    suspend fun sembrar(idempotencyKey: String, id: Long): ConteoDetalleResponse =
        client.post("inventario/conteos/$id/sembrar") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

    // Paginado.
    suspend fun listarPaginado(
        estado: String?,
        bodegaId: Long?,
        asignadoA: Long?,
        soloMias: Boolean,
        desde: String?,
        hasta: String?,
        page: Int,
        size: Int,
    ): PageResponse<ConteoResumenResponse> =
        client.get("inventario/conteos") {
            // Null filters vanish from the query, so estado=null, bodegaId=3, asignadoA=null,
            // soloMias=false, desde=null, hasta=null, page=0, size=20 yields
            // ?bodegaId=3&soloMias=false&page=0&size=20.
            parameter("estado", estado)
            parameter("bodegaId", bodegaId)
            parameter("asignadoA", asignadoA)
            parameter("soloMias", soloMias)
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("page", page)
            parameter("size", size)
        }.body()

    /** IDs of blocked products, optionally filtered by bodega. */
    suspend fun productosBloqueados(bodegaId: Long?): List<Long> =
        client.get {
            // Setting url() inside the builder resolves the same way as passing the path to get();
            // with bodegaId null there is no query string, and the body must be a plain JSON array
            // of ids.
            url("inventario/conteos/bloqueados")
            parameter("bodegaId", bodegaId)
        }.body()

    suspend fun obtenerPorId(id: Long): ConteoDetalleResponse =
        client.get { url("inventario/conteos/$id") }.body()

    /**
     * Returns Unit and never reads the response body; this PATCH carries no idempotency key,
     * unlike the POSTs.
     */
    suspend fun actualizarMetadatos(id: Long, request: ActualizarConteoRequest) {
        client.patch {
            url("inventario/conteos/$id")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun agregarItem(
        idempotencyKey: String,
        id: Long,
        request: AgregarItemConteoRequest
    ): ConteoItemResponse =
        client.post("inventario/conteos/$id/items") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun listarItems(
        id: Long,
        q: String?,
        estado: String?,
        usuarioEmpresaId: Long?,
        bodegaId: Long?,
        sort: String?,
        dir: String?,
        page: Int,
        size: Int
    ): PageResponse<ConteoItemResumenResponse> =
        client.get("inventario/conteos/$id/items") {
            // The text query, filters, sort and dir are all nullable and dropped when null, while
            // page and size are always sent.
            parameter("q", q)
            parameter("estado", estado)
            parameter("usuarioEmpresaId", usuarioEmpresaId)
            parameter("bodegaId", bodegaId)
            parameter("sort", sort)
            parameter("dir", dir)
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun listarRegistros(
        id: Long,
        q: String?,
        usuarioEmpresaId: Long?,
        bodegaId: Long?,
        productoId: Long?,
        desde: String?,
        hasta: String?,
        sort: String?,
        dir: String?,
        page: Int,
        size: Int
    ): PageResponse<ConteoRegistroAuditoriaResponse> {
        // Lists the audit-shaped registros across the whole count, not a single item; desde and
        // hasta are passed through as strings, so the caller decides their format.
        return client.get("inventario/conteos/$id/registros") {
            parameter("q", q)
            parameter("usuarioEmpresaId", usuarioEmpresaId)
            parameter("bodegaId", bodegaId)
            parameter("productoId", productoId)
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("sort", sort)
            parameter("dir", dir)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    suspend fun listarParticipantes(id: Long): List<ConteoParticipanteResponse> {
        // Unpaged, so the full participant list arrives in one response.
        return client.get("inventario/conteos/$id/participantes").body()
    }

    // === CAPTURA ===
    suspend fun datosCaptura(
        id: Long,
        productoId: Long,
        incluirCostos: Boolean
    ): ConteoCapturaProductoResponse =
        client.get("inventario/conteos/$id/productos/$productoId/captura") {
            // The flag is always sent as true or false, so the server sees it even when costs are
            // not wanted.
            parameter("incluirCostos", incluirCostos)
        }.body()

    suspend fun obtenerItem(id: Long, itemId: Long): ConteoItemResponse =
        client.get("inventario/conteos/$id/items/$itemId").body()

    suspend fun quitarItem(id: Long, itemId: Long) {
        // The response is not read, so the call returns once the request completes and yields
        // Unit.
        client.delete("inventario/conteos/$id/items/$itemId")
    }

    /**
     * Item-scoped counterpart of agregarCaptura: the item id in the path decides which item the
     * new registro is attached to.
     */
    suspend fun agregarRegistro(
        idempotencyKey: String,
        id: Long,
        itemId: Long,
        request: AgregarRegistroConteoRequest
    ): ConteoRegistroResponse =
        client.post("inventario/conteos/$id/items/$itemId/registros") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun eliminarRegistro(id: Long, itemId: Long, registroId: Long) {
        // Needs all three ids because the registro path is nested under both the count and the
        // item.
        client.delete("inventario/conteos/$id/items/$itemId/registros/$registroId")
    }

    /**
     * terminarItem and recontarItem share one shape, with the key header only and no body, and
     * both decode the item's ConteoItemResponse.
     */
    suspend fun terminarItem(
        idempotencyKey: String,
        id: Long,
        itemId: Long
    ): ConteoItemResponse =
        client.post("inventario/conteos/$id/items/$itemId/terminar") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

    suspend fun recontarItem(
        idempotencyKey: String,
        id: Long,
        itemId: Long
    ): ConteoItemResponse {
        return client.post("inventario/conteos/$id/items/$itemId/recontar") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()
    }

    suspend fun confirmar(
        idempotencyKey: String,
        id: Long
    ): ConteoDetalleResponse {
        // Unlike anular, this reads the response and decodes it as the count detail.
        return client.post("inventario/conteos/$id/confirmar") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()
    }

    suspend fun anular(
        idempotencyKey: String,
        id: Long,
        request: AnularConteoRequest
    ) {
        // Sends a JSON AnularConteoRequest body with the key header, then discards the response
        // and returns Unit.
        client.post("inventario/conteos/$id/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
