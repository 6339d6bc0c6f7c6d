package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Estado del diálogo para despachar una cotización. */
data class DespacharDialogState(
    val isSubmitting: Boolean = false,
    val mensaje: String? = null,
    val ventaNumero: String? = null,
    val ventaId: Long? = null,
    val exito: Boolean = false,
)
