package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Estado del diálogo de confirmación para descartar la venta.
 *
 * [motivo] es el texto libre del motivo del descarte.
 */
data class DescartarVentaDialogState(
    val motivo: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
