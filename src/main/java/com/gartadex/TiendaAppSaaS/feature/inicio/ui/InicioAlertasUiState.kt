/*
 * Immutable screen state for a date range: loading flags, alerts, optional summaries and a total.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

/**
 * The defaults describe an unloaded state for RangoFecha.HOY, with no alerts and a total of zero.
 */
data class InicioAlertasUiState(
    val rango: RangoFecha = RangoFecha.HOY,
    val cargando: Boolean = false,
    val cargado: Boolean = false,
    val alertas: List<AlertaInicio> = emptyList(),
    val sinMovimiento: ResumenSinMovimiento? = null,
    val bajoMinimo: ResumenBajoMinimo? = null,
    val total: Long = 0,
    val sinDatos: Boolean = false,
)
