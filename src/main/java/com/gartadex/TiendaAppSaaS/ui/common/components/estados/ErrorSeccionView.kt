package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Muestra un mensaje de error para una sección de una ventana y ofrece
 * un botón para reintentar.
 *
 * @param message Mensaje corto con el error.
 * @param onRetry Acción que volverá a disparar la carga de la sección.
 * @param loading Indica si se está reintentando (para deshabilitar el botón).
 */
@Composable
fun ErrorSeccionView(
    message: String = "",
    onRetry: () -> Unit = {},
    loading: Boolean = false,
    modifier: Modifier = Modifier,
    mensaje: String? = null, error: String? = null, onReintentar: (() -> Unit)? = null,
    isLoading: Boolean = false, reintentando: Boolean = false, isRetrying: Boolean = false, cargando: Boolean = false,
) {
    val message = mensaje ?: error ?: message
    val onRetry = onReintentar ?: onRetry
    val loading = loading || isLoading || reintentando || isRetrying || cargando
    // Full width with start alignment places the error inline with the section's content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // The error color and bodySmall style keep the message compact inside a section.
        AppText(
            text = message,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.error,
        )
        // Disabled while loading so repeated taps cannot fire overlapping retries. The button
        // stays composed, so the section keeps its height while retrying.
        AppTextButton(
            onClick = onRetry,
            enabled = !loading,
        ) {
            // The label is fixed and cannot be changed by callers.
            AppText(text = "Reintentar")
        }
    }
}

@Preview
@Composable
private fun ErrorSeccionViewPreview() {
    TiendaAppSaaSTheme {
        ErrorSeccionView(
            message = "No pudimos cargar esta sección.",
            onRetry = {},
            loading = false,
        )
    }
}
