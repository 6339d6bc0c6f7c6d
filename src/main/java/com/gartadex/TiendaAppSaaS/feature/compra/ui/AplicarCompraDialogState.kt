/*
 * Immutable dialog state: submission progress, an optional error, and two flags defaulting false.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AplicarCompraDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val conDiferencia: Boolean = false,
    val revisoItems: Boolean = false,
)
