package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

/**
 * Un valor por período y su exponente común.
 */
data class ValoresGrafica(val valores: List<Float>, val exponente: Int)
