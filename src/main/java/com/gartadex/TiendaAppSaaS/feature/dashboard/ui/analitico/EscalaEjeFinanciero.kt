package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

/** Escala del eje financiero: valores normalizados, techo y marcas del eje. */
data class EscalaEjeFinanciero(
    val valores: List<Float>,
    val maximo: Float,
    val marcas: List<MarcaEjeFinanciero>,
)
