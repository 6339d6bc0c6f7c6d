package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

// --- Modelo de datos de cada fila ---
data class Denominacion(val cents: Long, val esBillete: Boolean)
