package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Deudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Segmentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.TopCliente

/**
 * State of the clients report screen. Each section keeps its own loading flag and error, so one
 * section can fail or reload without clearing the others.
 */
data class ReporteClientesUiState(
    val cartera: CarteraResumen = CarteraResumen.vacio(),
    val deudaPromedio: Decimal? = null,
    val deudores: PageResponse<Deudor> = PageResponse(),
    val estadoDeudor: EstadoDeudor = EstadoDeudor.TODOS,
    val puedeVerCredito: Boolean = false,
    val carteraBloqueada: Boolean = false,
    val segmentacion: Segmentacion = Segmentacion.vacia(),
    val topClientes: PageResponse<TopCliente> = PageResponse(),
    val rango: RangoFecha = RangoFecha.MES,
    val desde: String = "",
    val hasta: String = "",
    val cargado: Boolean = false,
    val carteraCargada: Boolean = false,
    val deudoresCargados: Boolean = false,
    val topCargado: Boolean = false,
    val isLoadingCartera: Boolean = false,
    val isLoadingDeudores: Boolean = false,
    val isLoadingSegmentacion: Boolean = false,
    val isLoadingTop: Boolean = false,
    val permisoDenegado: Boolean = false,
    val carteraError: String? = null,
    val deudoresError: String? = null,
    val segmentacionError: String? = null,
    val topError: String? = null,
) {
    /**
     * The cartera is shown only when the user may see credit and it is not blocked; either
     * condition alone hides it.
     */
    val mostrarCartera: Boolean get() = puedeVerCredito && !carteraBloqueada
    /**
     * True while any of the four sections is loading.
     */
    val cargando: Boolean
        get() = isLoadingCartera || isLoadingDeudores || isLoadingSegmentacion || isLoadingTop
}

const val TAMANO_PAGINA = 20

// Rangos de fecha disponibles en el reporte de clientes.
val RANGOS_CLIENTES = listOf(RangoFecha.MES, RangoFecha.ANIO)
