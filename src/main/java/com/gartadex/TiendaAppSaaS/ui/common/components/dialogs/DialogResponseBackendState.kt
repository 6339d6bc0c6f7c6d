package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

/**
 * The defaults describe a hidden GENERIC dialog with an "Aceptar" button and no onAction.
 */
data class DialogResponseBackendState(
    val visible: Boolean = false,
    val type: BackendResponseType = BackendResponseType.GENERIC,
    val title: String = "",
    val message: String = "",
    val buttonText: String = "Aceptar",
    val onAction: (() -> Unit)? = null,
    // Codigo HTTP de la respuesta, si se conoce.
    val statusCode: Int? = null,
    // Codigo de error propio devuelto por el backend, si lo hay.
    val codigo: String? = null,
)
