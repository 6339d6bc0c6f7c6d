package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Estado del diálogo de confirmación para descartar una compra. */
data class DescartarCompraDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null
)
