package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Confirmacion de pago de compra. */
data class ConfirmarPagoDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
