package com.gartadex.TiendaAppSaaS.feature.facturacion.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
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

/**
 * Contrato del repositorio REMOTO de ventas (consulta + command).
 */
interface VentaRemoteRepository {

    /** Página de ventas de la tienda activa con filtros. */
    suspend fun listarVentas(
        filtro: VentaFiltroConsulta, page: Int, size: Int,
    ): PageResponse<VentaResumenResponse>

    /** Detalle de una venta. */
    suspend fun obtenerVenta(id: Long): VentaDetalleResponse

    /** Devoluciones registradas sobre una venta. */
    suspend fun listarDevoluciones(ventaId: Long): List<DevolucionResumenResponse>

    // ─── Exportación ──────────────────────────────────────────────────────────

    /** Exporta las ventas filtradas en el formato indicado. */
    suspend fun exportar(formato: String, filtro: VentaFiltroConsulta): ByteArray

    // ─── Cambios de estado ────────────────────────────────────────────────────

    /** Anula una venta. */
    suspend fun anularVenta(id: Long, request: AnularVentaRequest)

    /** Descarta un borrador. */
    suspend fun descartarBorrador(id: Long, request: DescartarVentaRequest)

    /** Marca una venta como incobrable. */
    suspend fun marcarIncobrable(id: Long)

    /** Reasigna el cliente de una venta. */
    suspend fun reasignarCliente(id: Long, request: ReasignarClienteRequest)

    // ─── Cobros y abonos ──────────────────────────────────────────────────────

    /** Fuentes de cobro disponibles. */
    suspend fun obtenerContextoCobro(): List<FuenteCobroItemResponse>

    /** Registra un abono contra una venta. */
    suspend fun registrarAbono(
        idempotencyKey: String, id: Long, request: RegistrarAbonoRequest,
    ): List<VentaPagoDetalleItemResponse>

    /** Actualiza los datos de un abono de la venta. */
    suspend fun actualizarDatosAbono(ventaId: Long, abonoId: Long, request: ActualizarDatosAbonoRequest)

    /** Actualiza el estado logístico de la venta. */
    suspend fun actualizarEstadoLogistico(id: Long, request: ActualizarEstadoLogisticoRequest)

    /** Returns the tracking link for this sale. */
    suspend fun obtenerTrackingLink(id: Long): TrackingLinkResponse

    /** Paginated cross-sale tracking list. */
    suspend fun listarTracking(
        creadoPor: Long?, estadoLogistico: EstadoLogistico?,
        desde: String?, hasta: String?, page: Int, size: Int,
    ): PageResponse<VentaTrackingResponse>

    /** Registra una devolución sobre una venta. */
    suspend fun registrarDevolucion(
        idempotencyKey: String, ventaId: Long, request: RegistrarDevolucionRequest,
    ): DevolucionResponse

    // ─── Command de ventas ────────────────────────────────────────────────────

    /** Crea una venta remota. */
    suspend fun crearVenta(
        idempotencyKey: String,
        request: CrearVentaRequest,
    ): VentaLigeroResponse

    /** Cobra una venta. */
    suspend fun cobrarVenta(
        idempotencyKey: String,
        request: CobrarVentaRequest,
    ): VentaDetalleResponse

    /** Actualiza las cabeceras de una venta. */
    suspend fun actualizarVenta(id: Long, request: ActualizarVentaRequest)

    /** Agrega una línea nueva al borrador remoto. */
    suspend fun agregarLinea(id: Long, request: LineaVentaRequest)

    /** Actualiza una línea del borrador. */
    suspend fun editarLinea(id: Long, lineaId: Long, request: ActualizarLineaVentaRequest)

    /** Elimina una línea del borrador. */
    suspend fun eliminarLinea(id: Long, lineaId: Long)

    /** Confirma una venta. */
    suspend fun confirmarVenta(
        id: Long,
        request: ConfirmarVentaRequest,
    ): VentaDetalleResponse
}
