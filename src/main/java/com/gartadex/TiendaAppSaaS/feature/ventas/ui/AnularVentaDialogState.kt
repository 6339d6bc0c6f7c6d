/*
 * Immutable state for the sale-cancellation dialog: the reason and its error, the refund source
 * options with names by id, the selected source, and loading and submitting flags.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class AnularVentaDialogState(
    val motivo: String = "",
    val motivoError: String? = null,
    val fuentes: List<FuenteDevolucionOption> = emptyList(),
    val nombresFuente: Map<Long, String> = emptyMap(),
    val isCargandoFuentes: Boolean = false,
    val fuenteSeleccionadaId: Long? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
