package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.CajaFiltro
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

/**
 * Estado de Consolidado del Día: el día ([fecha]), el filtro de caja ([cajaId], null = todas),
 * las cajas del filtro ([cajas], para el dropdown), la [data] cargada junto con la consulta
 * que la produjo ([dataConsulta]), la generación del PDF y errores.
 *
 * Los flags derivados se calculan desde el estado en lugar de guardarse aparte.
 */
data class ConsolidadoDiaUiState(
    val hoy: LocalDate = LocalDate(1970, 1, 1),
    val fecha: LocalDate = hoy,
    val cajaId: Long? = null,
    /** Cajas disponibles para el filtro; se muestra el dropdown con 2+. */
    val cajas: List<CajaFiltro> = emptyList(),
    val data: ConsolidadoDia? = null,
    /** (fecha, cajaId) de la [data] actualmente cargada, para saber si corresponde
     *  al filtro actual. */
    val dataConsulta: Pair<LocalDate, Long?>? = null,
    val isLoading: Boolean = false,
    val isGenerandoPdf: Boolean = false,
    val permisoDenegado: Boolean = false,
    val error: String? = null,
    val pdfAviso: AvisoPdf? = null,
    /** Pestaña del panel (resumen / compras / gastos / turnos). */
    val seccion: SeccionConsolidado = SeccionConsolidado.RESUMEN,
) {
    /** ¿Hay un consolidado que renderizar? */
    val cargado: Boolean get() = data != null

    /**
     * The dropdown appears only with two or more cajas, because with zero or one there is nothing
     * to choose between.
     */
    val mostrarFiltroCaja: Boolean get() = cajas.size > 1

    /**
     * DatePeriod subtraction works on calendar days, so on the first of a month ayer is the
     * previous month's last day.
     */
    val ayer: LocalDate get() = hoy.minus(DatePeriod(days = 1))
    val esHoy: Boolean get() = fecha == hoy
    val esAyer: Boolean get() = fecha == ayer
    /**
     * Exactly one of esHoy, esAyer or esOtroDia is true for any fecha, because hoy and ayer always
     * differ.
     */
    val esOtroDia: Boolean get() = !esHoy && !esAyer
}
