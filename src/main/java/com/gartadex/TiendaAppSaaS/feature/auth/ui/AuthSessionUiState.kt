package com.gartadex.TiendaAppSaaS.feature.auth.ui

import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada

/**
 * The defaults describe the starting state: restoring, not authenticated, no error, and an empty
 * user name.
 */
data class AuthSessionUiState(
    val restaurando: Boolean = true,
    val autenticada: Boolean = false,
    val cerrando: Boolean = false,
    val mostrarLogout: Boolean = false,
    val error: String? = null,
    val nombreUsuario: String = "",
    /** Por qué terminó la sesión, si hay motivo. */
    val motivo: SesionFinalizada.Motivo? = null,
    /** Semilla de color del tema. */
    val colorSeed: String? = null,
    /** Hay otras sesiones guardadas en este equipo. */
    val hayOtrasSesiones: Boolean = false,
)
