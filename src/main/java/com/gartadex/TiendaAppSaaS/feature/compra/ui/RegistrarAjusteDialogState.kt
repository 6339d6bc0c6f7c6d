package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Estado del diálogo de registrar ajuste: [enPago] indica el flujo, [isSubmitting]
 * si se está enviando y [error] el mensaje a mostrar, si lo hay.
 */
data class RegistrarAjusteDialogState(
    val enPago: Boolean,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
