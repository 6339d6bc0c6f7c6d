/*
 * Implements the inventory repository by passing each call to the API service inside a SafeApiCall
 * wrapper, without changing arguments or results. Queries for stock, kardex, lots, consumptions,
 * expirations and exports go through executeGet, while the lot-expiration update and the stock
 * movements go through execute. Each call carries a label made of "Inventario." and the method
 * name. The class keeps only the api reference and no state between calls, so calls do not depend
 * on each other's order.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.api.InventarioApiService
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
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository

/**
 * Implementación real del contrato de inventario, encapsulada en [SafeApiCall] a modo de
 * envoltorio fino (sin lógica propia).
 */
class InventarioRepositoryImpl(
    private val api: InventarioApiService
) : InventarioRepository {

    /**
     * validarStock takes a request object, yet it is sent through executeGet like the other
     * queries, not through execute like the modifying calls.
     */
    override suspend fun validarStock(request: ValidarStockRequest): ValidarStockResponse =
        SafeApiCall.executeGet("Inventario.validarStock") { api.validarStock(request) }

    override suspend fun stockPorBodega(
        bodegaId: Long,
        page: Int,
        size: Int
    ): PageResponse<StockBodegaResumenResponse> =
        SafeApiCall.executeGet("Inventario.stockPorBodega") {
            // page and size are not checked here, so values such as page 0 and size 20 reach the
            // service exactly as given.
            api.stockPorBodega(bodegaId, page, size)
        }

    override suspend fun stockPorProducto(
        productoId: Long,
        page: Int,
        size: Int
    ): PageResponse<StockBodegaResumenResponse> =
        SafeApiCall.executeGet("Inventario.stockPorProducto") {
            api.stockPorProducto(productoId, page, size)
        }

    /**
     * The exported file comes back as raw bytes in whatever formato names, and that string is not
     * validated before it is forwarded.
     */
    override suspend fun exportarStockBodega(bodegaId: Long, formato: String): ByteArray =
        SafeApiCall.executeGet("Inventario.exportarStockBodega") {
            api.exportarStockBodega(bodegaId, formato)
        }

    override suspend fun kardex(
        productoId: Long,
        bodegaId: Long?,
        page: Int,
        size: Int
    ): PageResponse<KardexResumenResponse> =
        SafeApiCall.executeGet("Inventario.kardex") {
            // A null bodegaId is forwarded as null, so whatever a missing warehouse filter means
            // is decided by the api.
            api.kardex(productoId, bodegaId, page, size)
        }

    override suspend fun lotes(
        productoId: Long,
        bodegaId: Long?,
        soloDisponibles: Boolean,
        page: Int,
        size: Int
    ): PageResponse<LoteInventarioResumenResponse> =
        SafeApiCall.executeGet("Inventario.lotes") {
            // soloDisponibles is forwarded as is, with no local filtering of the returned page.
            api.lotes(productoId, bodegaId, soloDisponibles, page, size)
        }

    override suspend fun consumosLote(loteId: Long): List<ConsumoLoteResumenResponse> =
        SafeApiCall.executeGet("Inventario.consumosLote") { api.consumosLote(loteId) }

    override suspend fun loteReferencia(loteId: Long): LoteReferenciaResponse =
        SafeApiCall.executeGet("Inventario.loteReferencia") { api.loteReferencia(loteId) }

    override suspend fun vencimientos(
        bodegaId: Long?,
        estado: String?,
        page: Int,
        size: Int
    ): PageResponse<VencimientoLoteResponse> =
        SafeApiCall.executeGet("Inventario.vencimientos") {
            // Both bodegaId and estado may be null and are passed through unchanged as optional
            // filters.
            api.vencimientos(bodegaId, estado, page, size)
        }

    override suspend fun actualizarVencimientoLote(
        loteId: Long,
        request: ActualizarVencimientoLoteRequest
    ): VencimientoLoteActualizadoResponse =
        SafeApiCall.execute("Inventario.actualizarVencimientoLote") {
            // This is the only call here that returns a body and still uses execute, grouping it
            // with the other modifying calls.
            api.actualizarVencimientoLote(loteId, request)
        }

    /**
     * The value from execute is discarded and the function returns Unit. idempotencyKey is
     * forwarded unchanged because this class never generates one, so a retry must reuse the
     * caller's key.
     */
    override suspend fun ajustePositivo(idempotencyKey: String, request: AjusteInventarioRequest) {
        SafeApiCall.execute("Inventario.ajustePositivo") { api.ajustePositivo(idempotencyKey, request) }
    }

    override suspend fun ajusteNegativo(idempotencyKey: String, request: AjusteInventarioRequest) {
        SafeApiCall.execute("Inventario.ajusteNegativo") { api.ajusteNegativo(idempotencyKey, request) }
    }

    /**
     * Follows the same Unit-returning pattern as the adjustments, with the caller's idempotency
     * key passed straight to the api.
     */
    override suspend fun transferencia(idempotencyKey: String, request: TransferenciaInventarioRequest) {
        SafeApiCall.execute("Inventario.transferencia") { api.transferencia(idempotencyKey, request) }
    }
}
