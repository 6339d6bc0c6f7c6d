package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PeriodoFinanciero

/**
 * Estado compacto del PDF de Resultados.
 */
data class EstadoResultadosPdfState(
    val visible: Boolean = false,
    val periodo: PeriodoFinanciero,
    val comparar: Boolean = false,
    val generando: Boolean = false,
    val error: String? = null,
)
