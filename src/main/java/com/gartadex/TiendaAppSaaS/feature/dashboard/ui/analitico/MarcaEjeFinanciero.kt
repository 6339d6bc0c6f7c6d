/*
 * Holds one axis mark: its normalized position and text label.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

data class MarcaEjeFinanciero(
    val valor: Float,
    val etiqueta: String,
)
