/*
 * Immutable dialog state holding only a submitting flag and an optional error.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AplicarCostosDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
