package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** <p>Mantiene el estado del diálogo modal de cierre de sesión.</p> */
data class CerrarSesionDialogState(
    val sessionUuid: String?,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
