package com.gartadex.TiendaAppSaaS.feature.inicio.ui

/**
 * Defaults give an empty name, no permissions and the Guatemala time zone.
 */
data class InicioUiState(
    val nombre: String = "",
    val permisos: Set<String> = emptySet(),
    /** Zona horaria IANA de la empresa (desde el claim del JWT). */
    val zonaHoraria: String = "America/Guatemala",
    /** Se incrementa al refrescar. */
    val refreshTick: Int = 0,
)
