package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/** Estado del diálogo de confirmación. */
data class ConfirmacionDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val errorMessage: String? = null,
    val contactoId: Long? = null,
)
