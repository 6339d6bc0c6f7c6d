/*
 * Declares the suspending contract for reading and changing purchases, their lines, payments and
 * adjustments, using the remote request and response DTOs directly. Reads take an id, or a
 * CompraFiltroConsulta for listing and export. Most writes take an idempotencyKey string first,
 * but actualizarCompra, actualizarLinea and eliminarLinea do not. Every member is suspend, so
 * callers must run inside a coroutine.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarLineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AdjuntarNotaAjusteRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.AplicarCostosCompraResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

interface CompraRepository {
    /**
     * page and size pick one slice of the results that match filtro, and the same filter type
     * drives exportar, so a list view and its export can share one instance.
     */
    suspend fun listarPaginado(filtro: CompraFiltroConsulta, page: Int, size: Int): PageResponse<CompraResumenResponse>
    suspend fun listarVencidas(): List<CompraResumenResponse>
    suspend fun obtenerPorId(id: Long): CompraDetalleResponse
    /**
     * Returns the export as raw bytes in the format that formato names; saving or sharing them is
     * up to the caller.
     */
    suspend fun exportar(formato: String, filtro: CompraFiltroConsulta): ByteArray
    suspend fun crearCompra(idempotencyKey: String, request: CrearCompraRequest): CompraLigeroResponse
    suspend fun actualizarCompra(id: Long, request: ActualizarCompraRequest)
    /**
     * aceptarDiferencia defaults to false, so callers that leave it out pass false.
     */
    suspend fun aplicarCompra(idempotencyKey: String, id: Long, aceptarDiferencia: Boolean = false)
    /**
     * bodegaId is nullable, so stock can be applied without giving a bodegaId.
     */
    suspend fun aplicarStock(idempotencyKey: String, id: Long, bodegaId: Long?)
    suspend fun aplicarCostos(idempotencyKey: String, id: Long): AplicarCostosCompraResponse
    suspend fun anularCompra(idempotencyKey: String, id: Long, request: AnularCompraRequest)
    suspend fun descartarCompra(idempotencyKey: String, id: Long)
    suspend fun registrarPago(idempotencyKey: String, compraId: Long, request: RegistrarPagoRequest)
    suspend fun anularPago(idempotencyKey: String, compraId: Long, pagoId: Long, request: AnularPagoRequest)
    /**
     * Adding a single line returns its CompraDetalleLineaResponse, while the list-taking line
     * methods below return nothing.
     */
    suspend fun agregarLinea(idempotencyKey: String, id: Long, request: LineaCompraRequest): CompraDetalleLineaResponse
    suspend fun actualizarLinea(id: Long, lineaId: Long, request: ActualizarLineaCompraRequest)
    suspend fun eliminarLinea(id: Long, lineaId: Long)
    /**
     * These three methods share one signature (key, purchase id, lines), so only the method chosen
     * tells the operations apart.
     */
    suspend fun agregarLineasBatch(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>)
    suspend fun completarDesglose(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>)
    suspend fun capturarDesgloseSimple(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>)
    suspend fun registrarAjuste(idempotencyKey: String, compraId: Long, request: RegistrarAjusteCompraRequest)
    suspend fun adjuntarNotaAjuste(idempotencyKey: String, compraId: Long, ajusteId: Long, request: AdjuntarNotaAjusteRequest)
    suspend fun anularAjuste(idempotencyKey: String, compraId: Long, ajusteId: Long, request: AnularAjusteCompraRequest)
}
