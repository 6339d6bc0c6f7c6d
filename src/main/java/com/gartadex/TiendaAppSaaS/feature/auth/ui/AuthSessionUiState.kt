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
    val confirmacionCierre: Boolean = false,
    val errorRestauracion: String? = null,
    val nombreUsuario: String = "",
    /** Por qué terminó la sesión, si hay motivo. */
    val loginMessage: SesionFinalizada.Motivo? = null,
    /** Semilla de color del tema. */
    val colorSeed: String? = null,
    /** Hay otras sesiones guardadas en este equipo. */
    val opcionesCambioPlan: Boolean = false,
)
