package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Abono capturado y pendiente de confirmación.
 */
data class AbonoAConfirmar(
    val form: AbonoFormState,
    /** True si con este abono se salda el préstamo. */
    val saldaTotal: Boolean,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
