package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/**
 * Estado del diálogo de suspensión/reactivación de login.
 */
data class EstadoCredencialDialogState(
    val target: String,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
