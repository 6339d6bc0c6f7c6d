/*
 * Immutable screen state for a paged history of money-source movements, holding the loaded items
 * and counts, paging and loading flags, the date range and origin filters, the filter dialog and
 * its draft, and export progress with a file notice.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo

/**
 * Every field has a default, so a fresh instance is an empty, unloaded history filtered to today;
 * filtroDraft is a separate set from the applied origenes.
 */
data class HistorialMovimientosState(
    val movimientos: List<MovimientoFuenteResponse> = emptyList(),
    val totalElements: Long = 0L,
    val page: Int = 0,
    val isLast: Boolean = true,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val rango: RangoFecha? = RangoFecha.HOY,   // fecha por defecto: Hoy
    val desde: String = "",
    val hasta: String = "",
    val origenes: Set<OrigenFiltro> = emptySet(),
    val filtroDialogoAbierto: Boolean = false,
    val filtroDraft: Set<OrigenFiltro> = emptySet(),
    val isExportando: Boolean = false,
    val aviso: AvisoArchivo? = null
)
