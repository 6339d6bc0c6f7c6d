/*
 * Implements the purchase repository by forwarding each operation to CompraApiService and running
 * every remote call inside SafeApiCall, tagged with a label string. Queries go through executeGet
 * with labels prefixed "Compras."; writes go through execute with labels in camel case. No state
 * is kept between calls: the only field is the injected api. Idempotency keys come from the caller
 * and are passed to the api unchanged. All 22 labels are distinct.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.api.CompraApiService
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
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository

/**
 * Holds no cache or session, so each call depends only on its arguments and the api instance given
 * at construction.
 */
class CompraRepositoryImpl(
    private val api: CompraApiService
) : CompraRepository {

    // ── Consultas ─────────────────────────────────────────────────────

    override suspend fun listarPaginado(
        filtro: CompraFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<CompraResumenResponse> = SafeApiCall.executeGet("Compras.listar") {
        // The filter object and the page numbers go to the api untouched; this layer does no
        // paging arithmetic or validation.
        api.listarPaginado(filtro, page, size)
    }

    /**
     * Takes no arguments and returns a plain list rather than a page.
     */
    override suspend fun listarVencidas(): List<CompraResumenResponse> =
        SafeApiCall.executeGet("Compras.vencidas") { api.listarVencidas() }

    /**
     * The label "Compras.detalle" identifies this call to SafeApiCall, not the compra id.
     */
    override suspend fun obtenerPorId(id: Long): CompraDetalleResponse =
        SafeApiCall.executeGet("Compras.detalle") { api.obtenerPorId(id) }

    /**
     * Returns the raw bytes of the export; formato is forwarded as given, without checks against a
     * fixed set of values.
     */
    override suspend fun exportar(formato: String, filtro: CompraFiltroConsulta): ByteArray =
        SafeApiCall.executeGet("Compras.exportar") { api.exportar(formato, filtro) }

    // ── Compra ────────────────────────────────────────────────────────

    override suspend fun crearCompra(idempotencyKey: String, request: CrearCompraRequest): CompraLigeroResponse =
        SafeApiCall.execute("crearCompra") { api.crearCompra(idempotencyKey, request) }

    /**
     * Unlike crearCompra, this update takes no idempotency key. The block body returns Unit, so
     * whatever the api call yields is dropped and the caller only learns that the call returned.
     */
    override suspend fun actualizarCompra(id: Long, request: ActualizarCompraRequest) {
        SafeApiCall.execute("actualizarCompra") { api.actualizarCompra(id, request) }
    }

    /**
     * The aceptarDiferencia flag goes straight to the api; this layer does not compute any
     * difference.
     */
    override suspend fun aplicarCompra(idempotencyKey: String, id: Long, aceptarDiferencia: Boolean) {
        SafeApiCall.execute("aplicarCompra") { api.aplicarCompra(idempotencyKey, id, aceptarDiferencia) }
    }

    /**
     * Unlike the other calls, this one builds its request body itself, from the single optional
     * warehouse id.
     */
    override suspend fun aplicarStock(idempotencyKey: String, id: Long, bodegaId: Long?) {
        SafeApiCall.execute("aplicarStock") {
            // bodegaId may be null; the request object is still built and sent, with the null
            // inside it.
            api.aplicarStock(idempotencyKey, id, AplicarStockCompraRequest(bodegaId))
        }
    }

    /**
     * Of the aplicar operations, only this one returns a response body to the caller.
     */
    override suspend fun aplicarCostos(idempotencyKey: String, id: Long): AplicarCostosCompraResponse =
        SafeApiCall.execute("aplicarCostos") { api.aplicarCostos(idempotencyKey, id) }

    override suspend fun anularCompra(idempotencyKey: String, id: Long, request: AnularCompraRequest) {
        SafeApiCall.execute("anularCompra") { api.anularCompra(idempotencyKey, id, request) }
    }

    override suspend fun descartarCompra(idempotencyKey: String, id: Long) {
        SafeApiCall.execute("descartarCompra") { api.descartarCompra(idempotencyKey, id) }
    }

    // ── Pagos ─────────────────────────────────────────────────────────

    override suspend fun registrarPago(idempotencyKey: String, compraId: Long, request: RegistrarPagoRequest) {
        // The label adds a "Compra" suffix to the method name, keeping it apart from labels used
        // by other repositories' payment calls.
        SafeApiCall.execute("registrarPagoCompra") { api.registrarPago(idempotencyKey, compraId, request) }
    }

    override suspend fun anularPago(idempotencyKey: String, compraId: Long, pagoId: Long, request: AnularPagoRequest) {
        SafeApiCall.execute("anularPagoCompra") { api.anularPago(idempotencyKey, compraId, pagoId, request) }
    }

    // ── Líneas / Desglose ─────────────────────────────────────────────

    override suspend fun agregarLinea(idempotencyKey: String, id: Long, request: LineaCompraRequest): CompraDetalleLineaResponse =
        SafeApiCall.execute("agregarLineaCompra") { api.agregarLinea(idempotencyKey, id, request) }

    /**
     * Line edits and deletions are addressed by the pair of purchase id and line id and carry no
     * idempotency key. Adding lines does carry one.
     */
    override suspend fun actualizarLinea(id: Long, lineaId: Long, request: ActualizarLineaCompraRequest) {
        SafeApiCall.execute("actualizarLineaCompra") { api.actualizarLinea(id, lineaId, request) }
    }

    override suspend fun eliminarLinea(id: Long, lineaId: Long) {
        SafeApiCall.execute("eliminarLineaCompra") { api.eliminarLinea(id, lineaId) }
    }

    /**
     * The whole list is sent in one api call. An empty list is forwarded as is, with no local
     * short-circuit.
     */
    override suspend fun agregarLineasBatch(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        SafeApiCall.execute("agregarLineasBatchCompra") { api.agregarLineasBatch(idempotencyKey, id, lineas) }
    }

    /**
     * It has the same signature as agregarLineasBatch but calls a different api endpoint with its
     * own label.
     */
    override suspend fun completarDesglose(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        SafeApiCall.execute("completarDesgloseCompra") { api.completarDesglose(idempotencyKey, id, lineas) }
    }

    /**
     * It takes the same list shape as the other two batch methods; only the endpoint and the label
     * differ.
     */
    override suspend fun capturarDesgloseSimple(idempotencyKey: String, id: Long, lineas: List<LineaCompraRequest>) {
        SafeApiCall.execute("capturarDesgloseSimpleCompra") { api.capturarDesgloseSimple(idempotencyKey, id, lineas) }
    }

    // ── Ajustes ───────────────────────────────────────────────────────

    override suspend fun registrarAjuste(idempotencyKey: String, compraId: Long, request: RegistrarAjusteCompraRequest) {
        // Adjustments are keyed by compraId here and by compraId plus ajusteId in the two methods
        // below.
        SafeApiCall.execute("registrarAjusteCompra") { api.registrarAjuste(idempotencyKey, compraId, request) }
    }

    /**
     * The note request is attached to an existing adjustment, so both ids must refer to records
     * already on the server.
     */
    override suspend fun adjuntarNotaAjuste(idempotencyKey: String, compraId: Long, ajusteId: Long, request: AdjuntarNotaAjusteRequest) {
        SafeApiCall.execute("adjuntarNotaAjusteCompra") {
            api.adjuntarNotaAjuste(idempotencyKey, compraId, ajusteId, request)
        }
    }

    /**
     * This voids the adjustment through its own request body.
     */
    override suspend fun anularAjuste(idempotencyKey: String, compraId: Long, ajusteId: Long, request: AnularAjusteCompraRequest) {
        SafeApiCall.execute("anularAjusteCompra") { api.anularAjuste(idempotencyKey, compraId, ajusteId, request) }
    }
}
