/*
 * Maps each sales operation to one Ktor request under ventas/. Reads and some commands decode the
 * body into a remote DTO, while the other commands drop the response. Two private builder
 * extensions are shared: filtros writes the query fields used by both listarVentas and exportar,
 * and json sets the content type before the body. Sale creation, the one-step charge, returns and
 * payments carry an X-Idempotency-Key header. Its value always comes from the caller and is passed
 * through unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarDatosAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarEstadoLogisticoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarLineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.AnularVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.DescartarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ReasignarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarDevolucionRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.TrackingLinkResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** Acceso REST de ventas (`ventas/...`): devuelve los DTO remotos tal cual. */
class VentaApiService(private val client: HttpClient) {

    /** Mismos filtros para el listado y la exportación; los null no viajan. */
    private fun HttpRequestBuilder.filtros(f: VentaFiltroConsulta) {
        // Enum filters travel by their constant name: a tipoVenta of DIRECTA becomes
        // tipoVenta=DIRECTA. estadoPago, orden and direccion are sent exactly as given.
        parameter("q", f.q)
        parameter("clienteId", f.clienteId)
        parameter("tipoVenta", f.tipoVenta?.name)
        parameter("estadoVenta", f.estadoVenta?.name)
        parameter("estadoLogistico", f.estadoLogistico?.name)
        parameter("estadoPago", f.estadoPago)
        // The two boolean flags are added only when true, so false and absent look the same in the
        // query: pendientesCobro=false never appears.
        if (f.pendientesCobro) parameter("pendientesCobro", true)
        if (f.conDevolucion) parameter("conDevolucion", true)
        parameter("modalidadPago", f.modalidadPago?.name)
        parameter("desde", f.desde)
        parameter("hasta", f.hasta)
        parameter("orden", f.orden)
        parameter("direccion", f.direccion)
        parameter("productoId", f.productoId)
        parameter("aperturaCajaId", f.aperturaCajaId)
    }

    /**
     * Must be inline and reified because setBody captures the body's static type to pick a
     * serializer. With a plain generic T, the setBody call would not compile.
     */
    private inline fun <reified T> HttpRequestBuilder.json(body: T) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    // ── Lecturas ──────────────────────────────────────────────────────────
    suspend fun listarVentas(filtro: VentaFiltroConsulta, page: Int, size: Int): PageResponse<VentaResumenResponse> =
        client.get("ventas") {
            filtros(filtro)
            // page and size are always sent, unlike the filter fields, which drop out when null.
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun obtenerVenta(id: Long): VentaDetalleResponse =
        client.get("ventas/$id").body()

    suspend fun listarDevoluciones(ventaId: Long): List<DevolucionResumenResponse> =
        client.get("ventas/$ventaId/devoluciones").body()

    /**
     * Returns the raw response bytes. The format goes as a free string, and the same filter fields
     * as listarVentas are added, without page or size parameters.
     */
    suspend fun exportar(formato: String, filtro: VentaFiltroConsulta): ByteArray =
        client.get("ventas/exportar") {
            parameter("formato", formato)
            filtros(filtro)
        }.body()

    suspend fun getFuentesCobro(): List<FuenteCobroItemResponse> =
        client.get("ventas/fuentes-cobro").body()

    // ── Cambios de estado ─────────────────────────────────────────────────
    suspend fun anularVenta(id: Long, request: AnularVentaRequest) {
        // The response is not read, so the caller gets nothing back beyond the call returning. The
        // same holds for every other command here declared without a return type.
        client.post("ventas/$id/anular") { json(request) }
    }

    suspend fun descartarBorrador(id: Long, request: DescartarVentaRequest) {
        client.post("ventas/$id/descartar") { json(request) }
    }

    suspend fun marcarIncobrable(id: Long) {
        // Sends no body and no content type; the sale id in the path is the whole request.
        client.post("ventas/$id/incobrable")
    }

    suspend fun reasignarCliente(id: Long, request: ReasignarClienteRequest) {
        client.put("ventas/$id/cliente") { json(request) }
    }

    suspend fun registrarDevolucion(
        idempotencyKey: String, ventaId: Long, request: RegistrarDevolucionRequest
    ): DevolucionResponse =
        client.post("ventas/$ventaId/devoluciones") {
            // Same header name as crearVenta, cobrarVenta and registrarAbono. The caller's key is
            // set on this request only.
            header("X-Idempotency-Key", idempotencyKey)
            json(request)
        }.body()

    // ── Abonos ────────────────────────────────────────────────────────────
    suspend fun registrarAbono(
        idempotencyKey: String, id: Long, request: RegistrarAbonoRequest
    ): List<VentaPagoDetalleItemResponse> =
        client.post("ventas/$id/abonos") {
            header("X-Idempotency-Key", idempotencyKey)
            json(request)
        }.body()

    suspend fun actualizarDatosAbono(ventaId: Long, abonoId: Long, request: ActualizarDatosAbonoRequest) {
        client.patch("ventas/$ventaId/abonos/$abonoId") { json(request) }
    }

    // ── Tracking ──────────────────────────────────────────────────────────
    suspend fun actualizarEstadoLogistico(id: Long, request: ActualizarEstadoLogisticoRequest) {
        client.patch("ventas/$id/estado-logistico") { json(request) }
    }

    suspend fun obtenerTrackingLink(id: Long): TrackingLinkResponse =
        client.get("ventas/$id/tracking-link").body()

    /**
     * Does not go through filtros: the logistic state arrives as a raw string instead of an enum,
     * and creadoPor, desde and hasta are the only filters.
     */
    suspend fun listarTracking(
        creadoPor: Long?, estadoLogistico: String?, desde: String?, hasta: String?, page: Int, size: Int
    ): PageResponse<VentaTrackingResponse> =
        client.get("ventas/tracking") {
            parameter("creadoPor", creadoPor)
            parameter("estadoLogistico", estadoLogistico)
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("page", page)
            parameter("size", size)
        }.body()

    // ── Creación y borrador ───────────────────────────────────────────────
    suspend fun crearVenta(idempotencyKey: String, request: CrearVentaRequest): VentaLigeroResponse =
        client.post("ventas") {
            // Creation returns only the light VentaLigeroResponse, unlike cobrarVenta and
            // confirmarVenta, which decode the full detail.
            header("X-Idempotency-Key", idempotencyKey)
            json(request)
        }.body()

    /**
     * One call carries both the new sale and its payment confirmation, so no prior crearVenta is
     * needed. It returns the full detail.
     */
    suspend fun cobrarVenta(idempotencyKey: String, request: CobrarVentaRequest): VentaDetalleResponse =
        client.post("ventas/cobrar") {
            header("X-Idempotency-Key", idempotencyKey)
            json(request)
        }.body()

    suspend fun actualizarVenta(id: Long, request: ActualizarVentaRequest) {
        client.put("ventas/$id") { json(request) }
    }

    suspend fun agregarLinea(id: Long, request: LineaVentaRequest) {
        client.post("ventas/$id/lineas") { json(request) }
    }

    suspend fun editarLinea(id: Long, lineaId: Long, request: ActualizarLineaVentaRequest) {
        // Lines are addressed by lineaId nested under the sale id. Editing uses PUT with a body,
        // and removal uses DELETE with none.
        client.put("ventas/$id/lineas/$lineaId") { json(request) }
    }

    suspend fun eliminarLinea(id: Long, lineaId: Long) {
        client.delete("ventas/$id/lineas/$lineaId")
    }

    /**
     * Among the state-changing calls without an idempotency header, only this one decodes a
     * response, returning the sale detail.
     */
    suspend fun confirmarVenta(id: Long, request: ConfirmarVentaRequest): VentaDetalleResponse =
        client.post("ventas/$id/confirmar") { json(request) }.body()
}
