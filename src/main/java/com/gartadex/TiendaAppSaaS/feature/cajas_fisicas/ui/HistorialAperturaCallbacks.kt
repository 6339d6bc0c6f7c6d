package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Agrupa los callbacks de la pantalla de historial de aperturas
data class HistorialAperturaCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onAbrirTurno: (Long) -> Unit = {},
)
