package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

/**
 * Estado operativo de "hoy":
 * - hayAperturas:    hay aperturas de turno registradas.
 * - turnoAbierto:    hay un turno abierto.
 */
data class EstadoDia(
    val hayAperturas: Boolean,
    val turnoAbierto: Boolean
)
