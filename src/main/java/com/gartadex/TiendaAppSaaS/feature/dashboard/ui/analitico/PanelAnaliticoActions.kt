/*
 * Groups the event callbacks of an analytics panel into one value; each defaults to a no-op, so
 * callers pass only the handlers they use.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.LocalDate

/**
 * As a data class, equality compares the lambda objects themselves, which usually means by
 * identity.
 */
data class PanelAnaliticoActions(
    val cambiarRango: (RangoFecha, LocalDate) -> Unit = { _, _ -> },
    val desplazar: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val comparar: () -> Unit = {},
    val elegirComparacion: (LocalDate) -> Unit = {},
    val tab: (HeroTab) -> Unit = {},
    val pagina: (Int) -> Unit = {},
    val venta: (Long) -> Unit = {},
    val gasto: (Long) -> Unit = {},
    val cerrarDetalle: () -> Unit = {},
    val toggleUtilidad: () -> Unit = {},
    val toggleMontos: () -> Unit = {},
    val posicion: () -> Unit = {},
    val abrirPdf: () -> Unit = {},
)
