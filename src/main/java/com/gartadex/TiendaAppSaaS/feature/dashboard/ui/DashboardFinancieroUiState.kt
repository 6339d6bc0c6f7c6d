package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GranularidadSerie
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto

/**
 * Estado inmutable del Dashboard Financiero.
 */
data class DashboardFinancieroUiState(
    val resumen: ResumenFinanciero? = null,
    val actividad: ActividadHoy? = null,
    val estadoDia: EstadoDia? = null,
    val rango: RangoFecha = RangoFecha.SEMANA,
    val rangoCargado: RangoFecha? = null,
    val serie: List<SerieFinancieraPunto> = emptyList(),
    val granularidadSerie: GranularidadSerie = GranularidadSerie.DIA,
    val desdeSerie: String? = null,
    val hastaSerie: String? = null,
    val isLoadingSerie: Boolean = false,
    val mensajeBackend: String? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val sinPermiso: Boolean = false,
    val cargaInicial: Boolean = false,
    val error: String? = null,
    val cargado: Boolean = false,
)
