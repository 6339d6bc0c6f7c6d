package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState

import kotlinx.datetime.LocalDate

/**
 * Estado de la lista de cotizaciones: página cargada, filtros, orden, búsqueda rápida
 * y exportación del listado.
 */
data class CotizacionesUiState(
    val hoy: LocalDate = LocalDate(1970, 1, 1),
    val page: PageResponse<CotizacionResumenResponse> = PageResponse(),
    /** Consulta con la que se cargó [page]; null mientras la primera página no se obtiene. */
    val listaConsulta: CotizacionConsulta? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 20,
    val permisoDenegado: Boolean = false,
    val enVivo: Boolean = false,
    val cotizacionAbiertaId: Long? = null,
    /** Cliente fijo; tiene prioridad sobre [filtroClienteId] en la consulta. */
    val clienteFijoId: Long? = null,
    // filtros aplicados
    val filtroEstado: EstadoCotizacion? = null,
    val filtroClienteId: Long? = null,
    val filtroClienteNombre: String? = null,
    val filtroDesde: String? = null,
    val filtroHasta: String? = null,
    // orden aplicado (null = orden por defecto)
    val orden: CotizacionOrden? = null,
    val ascendente: Boolean = true,
    /** Búsqueda rápida en memoria sobre la página actual. */
    val busqueda: String = "",
    // borrador del modal de filtros + buscador de cliente reutilizado
    val mostrarFiltro: Boolean = false,
    val filtroDraft: CotizacionFiltroDraft = CotizacionFiltroDraft(),
    val clienteBuscador: CambiarClienteDialogState = CambiarClienteDialogState(),
    val filtroClienteDisponible: Boolean = false,
    val errorClientes: String? = null,
    // exportación del listado
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null,
) {
    /** Ítems de la página que coinciden con la búsqueda rápida (la página ya va filtrada por API). */
    val itemsVisibles: List<CotizacionResumenResponse> get() {
        // Both the query and the fields are lowercased, which makes the match case-insensitive.
        // Surrounding spaces are dropped, so " ABC " searches for "abc".
        val q = busqueda.trim().lowercase()
        // A blank or whitespace-only query shows the whole page unchanged.
        if (q.isEmpty()) return page.content
        // Only the loaded page is searched, so a match on another page stays hidden until that
        // page is loaded. The result can be empty even when the page is not. A null client or
        // reference name never matches, because only a true result counts. The internal number is
        // compared as decimal text without case folding, so "12" matches 12, 123 and 512.
        return page.content.filter { item ->
            item.documento().lowercase().contains(q) ||
                item.numeroInterno.toString().contains(q) ||
                item.nombreCliente?.lowercase()?.contains(q) == true ||
                item.nombreReferencia?.lowercase()?.contains(q) == true
        }
    }

    /** Dirección del orden para la API. */
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    /** Consulta con la que se piden las páginas del listado; la dirección solo va si hay orden. */
    fun consulta(): CotizacionConsulta = CotizacionConsulta(
        filtroEstado?.value,
        clienteFijoId ?: filtroClienteId,
        filtroDesde,
        filtroHasta,
        orden?.apiValue,
        if (orden != null) direccionApi() else null,
        pageSize,
    )

    /** Hay algún filtro de cliente o fecha, o un orden distinto del por defecto. */
    fun hayFiltroManual(): Boolean =
        filtroClienteId != null || filtroDesde != null || filtroHasta != null || orden != null
}
