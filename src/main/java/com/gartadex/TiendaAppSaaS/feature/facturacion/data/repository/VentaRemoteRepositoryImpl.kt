/*
 * Implements the sales remote repository by running each interface method's VentaApiService call
 * inside a SafeApiCall wrapper tagged with a "Ventas." label, and each label in this class is
 * distinct. Queries go through SafeApiCall.executeGet and state-changing calls through
 * SafeApiCall.execute. The only state is the api reference, so the methods need no particular call
 * order. Arguments pass through unchanged, except that the logistic state enum becomes its
 * constant name for the tracking query.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api.VentaApiService
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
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
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository

/**
 * Holds no cache or mutable state, so one instance can serve concurrent coroutines to the extent
 * that the injected VentaApiService allows.
 */
class VentaRemoteRepositoryImpl(
    private val api: VentaApiService
) : VentaRemoteRepository {

    // ── Lecturas ──────────────────────────────────────────────────────────

    override suspend fun listarVentas(
        filtro: VentaFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<VentaResumenResponse> =
        SafeApiCall.executeGet("Ventas.listar") {
            // The whole VentaFiltroConsulta object goes to the api as one argument, and page and
            // size are forwarded without bounds checks, so their meaning is decided by the api
            // layer.
            api.listarVentas(
                filtro = filtro,
                page = page,
                size = size
            )
        }

    override suspend fun obtenerVenta(id: Long): VentaDetalleResponse =
        SafeApiCall.executeGet("Ventas.detalle") {
            // The id is not validated here, so a zero or negative id reaches the api unchanged.
            api.obtenerVenta(id = id)
        }

    override suspend fun listarDevoluciones(ventaId: Long): List<DevolucionResumenResponse> =
        SafeApiCall.executeGet("Ventas.devoluciones") {
            api.listarDevoluciones(ventaId = ventaId)
        }

    /**
     * The result is raw bytes rather than a DTO, and formato is an unchecked String, so choosing
     * and decoding the format is up to the caller and the api.
     */
    override suspend fun exportar(formato: String, filtro: VentaFiltroConsulta): ByteArray =
        SafeApiCall.executeGet("Ventas.exportar") {
            api.exportar(formato = formato, filtro = filtro)
        }

    // ── Lifecycle / mutaciones ────────────────────────────────────────────

    override suspend fun anularVenta(id: Long, request: AnularVentaRequest) =
        SafeApiCall.execute("Ventas.anular") {
            // The override has no declared return type, so it takes the type of the execute
            // expression and must still match the type the interface declares. Changing the api's
            // return type can therefore break compilation here, and the same holds for the other
            // expression-bodied mutations.
            api.anularVenta(id = id, request = request)
        }

    override suspend fun descartarBorrador(id: Long, request: DescartarVentaRequest) =
        SafeApiCall.execute("Ventas.descartar") {
            api.descartarBorrador(id = id, request = request)
        }

    override suspend fun marcarIncobrable(id: Long) =
        SafeApiCall.execute("Ventas.incobrable") {
            // Takes only the id, with no request body, unlike the annul and discard calls above.
            api.marcarIncobrable(id = id)
        }

    override suspend fun reasignarCliente(id: Long, request: ReasignarClienteRequest) =
        SafeApiCall.execute("Ventas.reasignarCliente") {
            api.reasignarCliente(id = id, request = request)
        }

    override suspend fun registrarDevolucion(
        idempotencyKey: String,
        ventaId: Long,
        request: RegistrarDevolucionRequest
    ): DevolucionResponse =
        SafeApiCall.execute("Ventas.devolucion") {
            // The idempotency key is neither generated nor stored here; it travels with the call
            // exactly as the caller supplies it, so a retry sends whatever key the caller chooses
            // to reuse.
            api.registrarDevolucion(idempotencyKey = idempotencyKey, ventaId = ventaId, request = request)
        }

    override suspend fun obtenerContextoCobro(): List<FuenteCobroItemResponse> =
        SafeApiCall.executeGet("Ventas.fuentesCobro") {
            // Takes no sale id, so the charge sources it returns are not tied to a particular
            // sale.
            api.getFuentesCobro()
        }

    override suspend fun registrarAbono(
        idempotencyKey: String,
        id: Long,
        request: RegistrarAbonoRequest
    ): List<VentaPagoDetalleItemResponse> =
        SafeApiCall.execute("Ventas.abono") {
            // Returns the payment detail list from the api rather than a sale, so the caller gets
            // the payments without a second detail request.
            api.registrarAbono(idempotencyKey = idempotencyKey, id = id, request = request)
        }

    override suspend fun actualizarDatosAbono(
        ventaId: Long,
        abonoId: Long,
        request: ActualizarDatosAbonoRequest
    ) {
        // This is a block body, so whatever execute returns is discarded and the method returns
        // Unit no matter what the api call yields.
        SafeApiCall.execute("Ventas.datosAbono") {
            api.actualizarDatosAbono(ventaId = ventaId, abonoId = abonoId, request = request)
        }
    }

    // ── Tracking ──────────────────────────────────────────────────────────

    override suspend fun actualizarEstadoLogistico(id: Long, request: ActualizarEstadoLogisticoRequest) =
        SafeApiCall.execute("Ventas.logistica") {
            api.actualizarEstadoLogistico(id = id, request = request)
        }

    override suspend fun obtenerTrackingLink(id: Long): TrackingLinkResponse =
        SafeApiCall.executeGet("Ventas.trackingLink") {
            // The id is passed positionally here, unlike the named arguments used elsewhere, so
            // reordering the api's parameters would silently change what it receives.
            api.obtenerTrackingLink(id)
        }

    override suspend fun listarTracking(
        creadoPor: Long?,
        estadoLogistico: EstadoLogistico?,
        desde: String?,
        hasta: String?,
        page: Int,
        size: Int
    ): PageResponse<VentaTrackingResponse> =
        SafeApiCall.executeGet("Ventas.tracking") {
            // All filters are nullable and forwarded as they are, and desde and hasta are passed
            // as unparsed strings.
            api.listarTracking(
                creadoPor = creadoPor,
                estadoLogistico = estadoLogistico?.name,
                desde = desde,
                hasta = hasta,
                page = page,
                size = size
            )
        }

    // ── Creación y borrador ───────────────────────────────────────────────

    override suspend fun crearVenta(idempotencyKey: String, request: CrearVentaRequest): VentaLigeroResponse =
        SafeApiCall.execute("Ventas.crear") {
            // Creation returns the light response type, while charging and confirming below return
            // the full detail type.
            api.crearVenta(idempotencyKey = idempotencyKey, request = request)
        }

    override suspend fun cobrarVenta(
        idempotencyKey: String,
        request: CobrarVentaRequest
    ): VentaDetalleResponse =
        SafeApiCall.execute("Ventas.cobrar") {
            // No sale id is passed, so everything that identifies the sale to charge has to be
            // inside the request.
            api.cobrarVenta(idempotencyKey = idempotencyKey, request = request)
        }

    override suspend fun actualizarVenta(id: Long, request: ActualizarVentaRequest) =
        SafeApiCall.execute("Ventas.actualizar") {
            api.actualizarVenta(id = id, request = request)
        }

    override suspend fun agregarLinea(id: Long, request: LineaVentaRequest) =
        SafeApiCall.execute("Ventas.agregarLinea") {
            // Line operations address the sale by id, and edits and deletes also need lineaId.
            api.agregarLinea(id = id, request = request)
        }

    override suspend fun editarLinea(id: Long, lineaId: Long, request: ActualizarLineaVentaRequest) =
        SafeApiCall.execute("Ventas.editarLinea") {
            api.editarLinea(id = id, lineaId = lineaId, request = request)
        }

    override suspend fun eliminarLinea(id: Long, lineaId: Long) =
        SafeApiCall.execute("Ventas.eliminarLinea") {
            // Only the two ids are passed, with no request body.
            api.eliminarLinea(id = id, lineaId = lineaId)
        }

    override suspend fun confirmarVenta(id: Long, request: ConfirmarVentaRequest): VentaDetalleResponse =
        SafeApiCall.execute("Ventas.confirmar") {
            // Returns the full detail of the confirmed sale from the api.
            api.confirmarVenta(id = id, request = request)
        }
}
