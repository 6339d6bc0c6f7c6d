package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Content of the annulment dialog: title, message, reason field, optional error and action buttons.
@Composable
private fun AnularMovimientoContent(
    cs: ColorScheme,
    state: AnularMovimientoState,
    onMotivo: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit
) {
    Column(
        modifier              = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement   = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText("Anular movimiento", style = AppTheme.typography.titleLarge, color = cs.onSurface)

        AppText(
            text  = "¿Estás seguro de que deseas anular este movimiento? La operación se revertirá.",
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )

        // Locked during submission so the reason cannot change after it was sent. A non-null
        // motivoError supplies both the message and the error styling.
        AppTextField(
            value         = state.motivo,
            onValueChange = onMotivo,
            label         = "Motivo de anulación *",
            placeholder   = "Describe el motivo de la anulación",
            error         = state.motivoError,
            enabled       = !state.isSubmitting,
            isError       = state.motivoError != null,
            singleLine    = false,
            minLines      = 2,
            maxLines      = 3,
            modifier      = Modifier.fillMaxWidth()
        )

        // This is a general failure, shown apart from the reason field's own error.
        state.error?.let {
            AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
        }

        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Also disabled while submitting, so this button cannot close the dialog mid-request.
            AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                AppText("Cancelar")
            }
            AppButton(
                onClick       = onConfirmar,
                enabled       = !state.isSubmitting && state.motivo.isNotBlank(),
                isDestructive = true
            ) {
                // The spinner replaces the label during submission and is drawn in onError, the
                // colour meant for content placed on the error colour.
                if (state.isSubmitting) {
                    AppCircularProgressIndicator(
                        modifier    = Modifier.size(18.dp),
                        color       = cs.onError,
                        strokeWidth = Dimens.progressStroke
                    )
                } else AppText("Anular")
            }
        }
    }
}
