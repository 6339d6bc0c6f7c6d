/*
 * Shows DialogResponseBackend with fixed sample texts in a visible server-error state.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

import androidx.compose.runtime.Composable

@Composable
fun DialogResponseBackendPreview() {
    val previewState = DialogResponseBackendState(
        visible = true,
        type = BackendResponseType.SERVER_ERROR,
        title = "El servidor está teniendo problemas",
        message = "No es por ti. Inténtalo de nuevo en un momento.",
        buttonText = "Cerrar"
    )

    // The state is a plain val and onDismiss does nothing, so dismissing never changes what is
    // shown.
    DialogResponseBackend(
        state = previewState,
        onDismiss = {}
    )
}
