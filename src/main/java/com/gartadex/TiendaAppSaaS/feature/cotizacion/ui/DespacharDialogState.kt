package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Estado del diálogo para despachar una cotización. */
internal data class DespacharDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val ventaDocumento: String? = null,
    val ventaId: Long? = null,
    val exito: Boolean = false,
)
