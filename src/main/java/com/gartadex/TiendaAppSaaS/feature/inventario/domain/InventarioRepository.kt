/*
 * Declares the suspend operations for inventory data: stock validation, stock pages by warehouse
 * or product, an export of a warehouse's stock, kardex and lot pages, lot consumption and
 * reference lookups, expiry listing and update, and the adjustment and transfer writes. Every call
 * must run inside a coroutine. Each paged query takes page and size and returns a PageResponse
 * wrapper. The three write calls take an idempotencyKey string before the request and return Unit,
 * so callers get no result body from them.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.domain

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

interface InventarioRepository {
    suspend fun validarStock(request: ValidarStockRequest): ValidarStockResponse
    suspend fun stockPorBodega(bodegaId: Long, page: Int, size: Int): PageResponse<StockBodegaResumenResponse>
    suspend fun stockPorProducto(productoId: Long, page: Int, size: Int): PageResponse<StockBodegaResumenResponse>
    /**
     * Returns the export as a raw ByteArray, and formato is a plain String whose accepted values
     * this interface does not restrict.
     */
    suspend fun exportarStockBodega(bodegaId: Long, formato: String): ByteArray
    /**
     * Unlike stockPorBodega, bodegaId is nullable here, so callers may request the kardex without
     * passing a warehouse.
     */
    suspend fun kardex(productoId: Long, bodegaId: Long?, page: Int, size: Int): PageResponse<KardexResumenResponse>
    /**
     * soloDisponibles is a required Boolean, and bodegaId is nullable as in kardex.
     */
    suspend fun lotes(productoId: Long, bodegaId: Long?, soloDisponibles: Boolean, page: Int, size: Int): PageResponse<LoteInventarioResumenResponse>
    suspend fun consumosLote(loteId: Long): List<ConsumoLoteResumenResponse>
    suspend fun loteReferencia(loteId: Long): LoteReferenciaResponse
    /**
     * Both filters are nullable, so either one or both may be omitted.
     */
    suspend fun vencimientos(bodegaId: Long?, estado: String?, page: Int, size: Int): PageResponse<VencimientoLoteResponse>
    suspend fun actualizarVencimientoLote(loteId: Long, request: ActualizarVencimientoLoteRequest): VencimientoLoteActualizadoResponse
    /**
     * ajusteNegativo takes the same key and request types, so the sign of the adjustment comes
     * only from which method is called.
     */
    suspend fun ajustePositivo(idempotencyKey: String, request: AjusteInventarioRequest)
    suspend fun ajusteNegativo(idempotencyKey: String, request: AjusteInventarioRequest)
    suspend fun transferencia(idempotencyKey: String, request: TransferenciaInventarioRequest)
}
