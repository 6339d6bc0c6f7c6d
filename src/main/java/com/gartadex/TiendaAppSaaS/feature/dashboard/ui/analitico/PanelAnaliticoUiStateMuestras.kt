package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera

/** Estado de hoy con solo la posición financiera (vistas previas de la tarjeta de posición). */
fun PanelAnaliticoUiState(posicion: PosicionFinanciera?): PanelAnaliticoUiState =
    PanelAnaliticoUiState(hoy = hoyEmpresa(), posicion = posicion)
