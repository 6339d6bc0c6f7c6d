package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Agrupa los callbacks de la pantalla de detalle de turno
data class DetalleTurnoCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onReporte: () -> Unit = {},
    val onResolver: () -> Unit = {},
)
