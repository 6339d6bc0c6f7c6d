/*
 * Immutable form state; its defaults give an empty motivo, no errors, not submitting and no
 * idempotency key.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class AnularConteoState(
    val motivo: String = "",
    val motivoError: String? = null,
    val error: String? = null,
    val isSubmitting: Boolean = false,
    val idempotencyKey: String? = null
)
