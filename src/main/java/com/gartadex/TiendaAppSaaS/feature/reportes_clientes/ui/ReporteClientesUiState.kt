/*
 * Immutable screen state for the client report: portfolio summary, debtors filtered by status,
 * segmentation and top clients, plus the chosen date range. Each of the four sections has its own
 * loading flag and error message, so one section can fail or reload without touching the others.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Deudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Segmentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.TopCliente

/**
 * Defaults describe the state before any fetch: empty pages, empty summaries, range MES and blank
 * desde/hasta strings.
 */
data class ReporteClientesUiState(
    val cartera: CarteraResumen = CarteraResumen.vacio(),
    val deudaPromedio: Decimal? = null,
    val deudores: PageResponse<Deudor> = PageResponse(),
    val estadoDeudor: EstadoDeudor = EstadoDeudor.TODOS,
    val mostrarCartera: Boolean = false,
    val sinPermisoCartera: Boolean = false,
    val segmentacion: Segmentacion = Segmentacion.vacia(),
    val topClientes: PageResponse<TopCliente> = PageResponse(),
    val rango: RangoFecha = RangoFecha.MES,
    val desde: String = "",
    val hasta: String = "",
    val cargado: Boolean = false,
    val carteraCargada: Boolean = false,
    val deudoresCargados: Boolean = false,
    val topCargado: Boolean = false,
    val cargandoCartera: Boolean = false,
    val cargandoDeudores: Boolean = false,
    val cargandoSegmentacion: Boolean = false,
    val cargandoTop: Boolean = false,
    val sinPermiso: Boolean = false,
    val errorCartera: String? = null,
    val errorDeudores: String? = null,
    val errorSegmentacion: String? = null,
    val errorTop: String? = null,
) {
    /**
     * Derived on each read rather than stored, so it stays out of equals and copy. It is true when
     * any section loads, e.g. when only cargandoTop is true.
     */
    val cargando: Boolean
        get() = cargandoCartera || cargandoDeudores || cargandoSegmentacion || cargandoTop
}

/**
 * Page size kept as a file-level compile-time constant, outside the state.
 */
const val TAMANO_PAGINA = 20

// Rangos de fecha disponibles en el reporte de clientes.
val RANGOS_CLIENTES = listOf(RangoFecha.MES, RangoFecha.ANIO)
