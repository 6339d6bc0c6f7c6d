/*
 * Dialog state holding the typed reason, its field error, a general error, a submitting flag and
 * an optional idempotency key.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

data class AnularGastoDialogState(
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val idempotencyKey: String? = null,
)
