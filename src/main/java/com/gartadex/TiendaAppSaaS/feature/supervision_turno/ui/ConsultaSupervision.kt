package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision

// Parámetros de consulta de supervisión: filtro, búsqueda y página.
data class ConsultaSupervision(
    val filtro: FiltroSupervision = FiltroSupervision.TODOS,
    val busqueda: String = "",
    val pagina: Int = 0
)
