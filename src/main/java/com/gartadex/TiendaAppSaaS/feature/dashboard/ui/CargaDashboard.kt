package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto

/** Resultado agrupado de la carga del dashboard. */
internal data class CargaDashboard(
    val resumen: ResumenFinanciero,
    val actividad: ActividadHoy,
    val estado: EstadoDia,
    val serie: Result<List<SerieFinancieraPunto>>,
)
