/*
 * Delete-confirmation dialog state for one or more line ids, with submit progress and error.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class EliminarLineaDialogState(
    val ids: List<Long>,
    val conjunto: Boolean,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
