package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PeriodoFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia

import kotlinx.datetime.LocalDate

/**
 * Estado del panel analítico de negocio (hero + KPIs + listas + overlays).
 */
data class PanelAnaliticoUiState(
    val hoy: LocalDate,
    val periodo: PeriodoFinanciero = PeriodoFinanciero(RangoFecha.SEMANA, hoy),
    val periodoCargado: PeriodoFinanciero? = null,
    val resumen: ResumenFinanciero? = null,
    // Posición financiera. null = no cargada.
    val posicion: PosicionFinanciera? = null,
    val posicionError: String? = null,
    val isLoadingPosicion: Boolean = false, // posición aún en vuelo
    val serie: List<SerieFinancieraPunto> = emptyList(),
    val seriePeriodo: PeriodoFinanciero? = null, // período al que corresponde `serie`
    val isLoadingSerie: Boolean = false,
    val serieError: String? = null,
    // Actividad de hoy. null = no cargada.
    val actividad: ActividadHoy? = null,
    val actividadError: String? = null,
    val estadoDia: EstadoDia? = null, // null = no cargado aún
    // Modo comparación.
    val comparando: Boolean = false,
    val comparacion: PeriodoFinanciero? = null, // período anterior
    val ventasPrevias: Decimal? = null, // ventas totales del período anterior
    val seriePrevia: List<SerieFinancieraPunto> = emptyList(), // misma forma que `serie`, período anterior
    val comparacionError: String? = null,
    val isLoadingComparacion: Boolean = false,
    val tab: HeroTab = HeroTab.GRAFICA,
    val detalleTab: HeroTab = HeroTab.VENTAS, // pestaña de las dos listas: Ventas | Gastos
    val detallePeriodo: PeriodoFinanciero? = null, // período al que corresponden las listas
    val ventas: PageResponse<VentaGanancia> = PageResponse(),
    val gastos: PageResponse<GastoPeriodo> = PageResponse(),
    val paginaActual: Int = 0, // ventana visible de la pestaña detalleTab (0-based)
    val isLoadingDetalle: Boolean = false,
    val detalleError: String? = null,
    val utilidadVisible: Boolean = true, // ojo: revela/oculta la métrica Utilidad
    val mostrarMontos: Boolean = true, // ojo global: enmascara los montos del panel
    val isLoading: Boolean = false,
    val cargado: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,
    val overlay: OverlayDetalle? = null,
    val overlayId: Long? = null, // id del detalle abierto
    /** Estado del flujo PDF del panel. */
    val pdf: EstadoResultadosPdfState = EstadoResultadosPdfState(periodo = periodo),
)
