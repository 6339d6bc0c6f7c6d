/*
 * Form state for the anular call; motivo starts empty and idempotencyKey starts null.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

data class AnularTransferenciaState(
    val motivo: String = "",
    val motivoError: String? = null,
    val error: String? = null,
    val isSubmitting: Boolean = false,
    val idempotencyKey: String? = null
)
