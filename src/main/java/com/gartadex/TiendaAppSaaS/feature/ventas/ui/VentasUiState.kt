/*
 * Holds the state of a sales list screen as one immutable value: the current page of sale
 * summaries, loading and error flags, scan fields, export fields, and the search, filter and sort
 * choices. Callers change it by copying, and consulta() turns the applied fields into the
 * VentaFiltroConsulta sent to the API. Only busquedaAplicada reaches the query, never busqueda.
 * Neither filtroDraft nor the producto suggestion fields are read by consulta(), so edits there
 * change nothing until copied into the filtro* fields.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta
import kotlinx.datetime.LocalDate

/**
 * Defaults describe an empty, unloaded list: cargado and isLoading are false, page is an empty
 * PageResponse, no filter is active, and pageSize starts at 20. In consulta(), a blank
 * busquedaAplicada becomes q = null. filtroEstadoPago is sent by enum name, while the other enum
 * filters are passed as values.
 */
data class VentasUiState(
    val hoy: LocalDate = LocalDate(1970, 1, 1),
    val page: PageResponse<VentaResumenResponse> = PageResponse(),
    val listaConsulta: Pair<VentaFiltroConsulta, Int>? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 20,
    val permisoDenegado: Boolean = false,
    val ventaAbiertaId: Long? = null,
    val clienteId: Long? = null,
    val escaneoActivo: Boolean = false,
    val escaneoReferencia: String = "",
    val escaneoRastreando: Boolean = false,
    val escaneoFila: VentaResumenResponse? = null,
    val escaneoSinResultado: String? = null,
    val escaneoReintentable: Boolean = false,
    val filtroEstado: EstadoVenta? = null,
    val filtroTipo: TipoVenta? = null,
    val filtroModalidad: ModalidadPago? = null,
    val filtroEstadoPago: EstadoPagoVenta? = null,
    val filtroPendientesCobro: Boolean = false,
    val filtroConDevolucion: Boolean = false,
    val filtroEstadoLogistico: EstadoLogistico? = null,
    val filtroProductoId: Long? = null,
    val filtroProductoNombre: String? = null,
    val filtroDesde: String? = null,
    val filtroHasta: String? = null,
    val filtroFechaPorDefecto: Boolean = false,
    val orden: VentaOrden? = null,
    val ascendente: Boolean = true,
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val mostrarFiltroAvanzado: Boolean = false,
    val filtroDraft: VentaFiltroDraft = VentaFiltroDraft(),
    val filtroProductoDisponible: Boolean = false,
    val productoFiltroQuery: String = "",
    val productoFiltroSugerencias: List<ProductoFiltroOpcion> = emptyList(),
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null,
) {
    // Maps the ascending flag to the API's direction string, so the default ascendente = true
    // yields "asc" and false yields "desc".
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    // The sort direction is only sent when an order is selected.
    fun consulta(): VentaFiltroConsulta = VentaFiltroConsulta(
        q = busquedaAplicada.ifBlank { null },
        clienteId = clienteId,
        tipoVenta = filtroTipo,
        estadoVenta = filtroEstado,
        estadoLogistico = filtroEstadoLogistico,
        estadoPago = filtroEstadoPago?.name,
        pendientesCobro = filtroPendientesCobro,
        conDevolucion = filtroConDevolucion,
        modalidadPago = filtroModalidad,
        desde = filtroDesde,
        hasta = filtroHasta,
        orden = orden?.apiValue,
        direccion = orden?.let { direccionApi() },
        productoId = filtroProductoId,
    )
}
