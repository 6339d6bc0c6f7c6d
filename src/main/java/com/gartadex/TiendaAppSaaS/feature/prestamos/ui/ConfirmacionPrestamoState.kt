package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/** Estado de una confirmación en préstamos. */
data class ConfirmacionPrestamoState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
