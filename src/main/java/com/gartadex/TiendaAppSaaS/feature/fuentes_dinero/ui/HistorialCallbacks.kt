/*
 * Groups the handlers for navigation, date range, paging, retry, origin filters, export and
 * voiding a record into one value, so a caller passes a single object instead of thirteen separate
 * lambdas.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.datetime.LocalDate

/**
 * Every handler defaults to a no-op, so callers set only what they handle; as a data class,
 * equality compares lambda references, so instances built with freshly created lambdas never
 * compare equal.
 */
data class HistorialCallbacks(
    val onVolver: () -> Unit = {},
    val onNuevo: () -> Unit = {},
    val onRango: (RangoFecha) -> Unit = {},
    val onDesde: (LocalDate) -> Unit = {},
    val onHasta: (LocalDate) -> Unit = {},
    val onSiguientePagina: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onAbrirFiltro: () -> Unit = {},
    val onQuitarOrigen: (OrigenFiltro) -> Unit = {},
    val onLimpiarOrigenes: () -> Unit = {},
    val onExportar: (ExportFormato) -> Unit = {},
    val onCerrarAvisoExportacion: () -> Unit = {},
    val onAnular: (Long) -> Unit = {}
)
