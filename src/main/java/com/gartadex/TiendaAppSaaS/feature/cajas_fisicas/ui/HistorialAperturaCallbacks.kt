package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Agrupa los callbacks de la pantalla de historial de aperturas
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse

data class HistorialAperturaCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onAbrirTurno: (Long) -> Unit = {},
    val onSeleccionar: (AperturaCajaResponse) -> Unit = { onAbrirTurno(it.id) },
)
