/*
 * Groups the callbacks that the quotations list screen raises for search, status and filter
 * changes, client lookup, paging, opening or refreshing a quotation's detail and exporting, so one
 * object can be passed down instead of many separate lambdas.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Every property defaults to a lambda that does nothing, so a caller may build it with only the
 * handlers it needs, and any event left unset is silently dropped. As a data class, two instances
 * are equal only when each lambda is the same instance.
 */
data class CotizacionesActions(
    val updateBusqueda: (String) -> Unit              = {},
    val limpiarBusqueda: () -> Unit                   = {},
    val cambiarEstado: (EstadoCotizacion?) -> Unit    = {},
    val abrirFiltro: () -> Unit                       = {},
    val cerrarFiltro: () -> Unit                      = {},
    val updateDraft: (CotizacionFiltroDraft) -> Unit  = {},
    val aplicarFiltro: () -> Unit                     = {},
    val limpiarFiltros: () -> Unit                    = {},
    val quitarFiltro: (CotizacionFiltroCampo) -> Unit = {},
    val buscarCliente: (String) -> Unit               = {},
    val elegirCliente: (ClienteSugerenciaUiModel?) -> Unit = {},
    val cargarPagina: (Int) -> Unit                   = {},
    val cambiarPageSize: (Int) -> Unit                = {},
    val refresh: () -> Unit                           = {},
    val abrirCotizacion: (CotizacionResumenResponse) -> Unit = {},
    val cerrarCotizacion: () -> Unit                  = {},
    val refreshDetalle: () -> Unit                    = {},
    val exportar: (ExportFormato) -> Unit             = {},
    val cerrarAvisoExportacion: () -> Unit            = {}
)
