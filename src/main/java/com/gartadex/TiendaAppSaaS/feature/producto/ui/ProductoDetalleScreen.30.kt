package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Body of the quick dialog: title, product details, extra content, error message and
// the row of close and confirm buttons.
@Composable
private fun DialogoRapido(
    titulo: String,
    explicacion: String,
    confirmar: String,
    guardando: Boolean,
    onConfirmar: () -> Unit,
    habilitado: Boolean = true,
    destructivo: Boolean = false,
    state: ProductoUiState,
    producto: String,
    callbacks: ProductoDetalleCallbacks,
    contenido: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    // Enter confirms the dialog while it can be confirmed.
    val onKeyEvent = remember(guardando, habilitado, onConfirmar) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && !guardando && habilitado) {
                onConfirmar()
                // Consuming the event keeps children from also acting on this Enter; any other key
                // passes through.
                true
            } else {
                false
            }
        }
    }
    // A preview handler sees Enter before the children in contenido, such as text fields, so Enter
    // confirms even while one of them has focus.
    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .onPreviewKeyEvent(onKeyEvent),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = titulo,
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge,
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AppText(
                text = producto,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium,
            )
            AppText(
                text = explicacion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        contenido()
        state.dialogoError?.let { error ->
            AppText(
                text = error,
                color = cs.error,
                style = AppTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel ignores habilitado but is locked while saving, so the dialog cannot close
            // mid-save.
            AppTextButton(
                onClick = callbacks.onCerrarDialogo,
                enabled = !guardando,
            ) {
                AppText(text = "Cancelar")
            }
            // Uses the same guard as the Enter handler; keep the two in sync.
            AppButton(
                onClick = onConfirmar,
                enabled = !guardando && habilitado,
                destructive = destructivo,
            ) {
                // While saving, a spinner replaces the label, on onError for destructive buttons
                // and onTertiary otherwise.
                if (guardando) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = if (destructivo) cs.onError else cs.onTertiary,
                    )
                } else {
                    AppText(text = confirmar)
                }
            }
        }
    }
}
