/*
 * Groups own cost, price, margin and profit, a real-price flag, and NivelReventa levels.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

internal data class AnalisisCadena(
    val miCosto: Double,
    val miPrecio: Double,
    val miPrecioEsReal: Boolean,
    val miMargenPct: Double,
    val miGanancia: Double,
    val niveles: List<NivelReventa>
)
