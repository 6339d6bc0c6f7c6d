package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/** Estado del diálogo de contacto. */
data class ContactoDialogState(
    val contactoId: Long? = null,
    val form: ContactoFormState = ContactoFormState(),
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
