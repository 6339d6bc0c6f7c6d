/*
 * Immutable state with a bodega-change flag, selected id, bodega error, submitting flag and
 * general error; defaults are false or null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AplicarStockDialogState(
    val cambiarBodega: Boolean = false,
    val bodegaSeleccionadaId: Long? = null,
    val bodegaError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
