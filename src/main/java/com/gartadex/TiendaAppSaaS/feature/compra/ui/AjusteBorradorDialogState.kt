package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Estado del diálogo de ajuste sobre el borrador de compra. */
data class AjusteBorradorDialogState(
    val ajuste: AjusteProveedorForm,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
