/*
 * Immutable state for a dialog acting on one pagoId, with motivo validation.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AnularPagoDialogState(
    val pagoId: Long,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
