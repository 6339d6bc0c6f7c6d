/*
 * Immutable state for a dialog acting on one ajusteId, with motivo validation.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AnularAjusteDialogState(
    val ajusteId: Long,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
