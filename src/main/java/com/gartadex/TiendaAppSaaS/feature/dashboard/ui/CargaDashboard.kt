package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero

/** Resultado agrupado de la carga del dashboard. */
private data class CargaDashboard(
    val resumen: ResumenFinanciero,
    val actividad: ActividadHoy,
    val estado: EstadoDia,
    val serie: Result<List<VentaDiaMetodo>>,
)
