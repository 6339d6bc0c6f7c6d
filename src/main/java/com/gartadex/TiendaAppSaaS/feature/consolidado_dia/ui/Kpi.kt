package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Un indicador (KPI) del consolidado — etiqueta, valor formateado, subtexto y acento. */
data class Kpi(
    val label: String,
    val valor: String,
    val sub: String,
    val icono: ImageVector,
    val valorColor: Color? = null,
    val destacado: Boolean = false,
)
