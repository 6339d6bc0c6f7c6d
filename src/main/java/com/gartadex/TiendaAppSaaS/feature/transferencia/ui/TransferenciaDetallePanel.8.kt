package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Body of the edit-metadata dialog: title, motive and reference fields,
// observation field, optional error line and the action buttons.
@Composable
private fun EditarMetadatosDialogContent(
    cs: ColorScheme,
    state: EditarMetadatosState,
    onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText("Editar datos del traslado", style = AppTheme.typography.titleLarge, color = cs.onSurface)

        // Each field sends a transform instead of a finished state, so the caller applies it to
        // the state it currently holds. The copy changes only that one field.
        MotivoTrasladoField(
            value = state.motivoTraslado,
            onValueChange = { v -> onUpdate { it.copy(motivoTraslado = v) } },
            enabled = !state.isSubmitting,
        )

        // The icon has a null content description because the label already names the field.
        AppTextField(
            value = state.referenciaExterna,
            onValueChange = { v -> onUpdate { it.copy(referenciaExterna = v) } },
            label = "Referencia externa",
            leadingIcon = { Icon(Icons.Outlined.Info, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        )

        // Multi-line field that shows between 2 and 4 lines.
        AppTextField(
            value = state.observacion,
            onValueChange = { v -> onUpdate { it.copy(observacion = v) } },
            label = "Observación",
            leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null, tint = cs.onSurfaceVariant) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        )

        // No error line is shown while error is null.
        state.error?.let { msg ->
            AppText(msg, style = AppTheme.typography.bodySmall, color = cs.error)
        }

        // The spacing is aligned to End, which pushes both buttons to the right with a medium gap
        // between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(
                onClick = onDismiss,
                enabled = !state.isSubmitting,
            ) { AppText("Cancelar") }

            // Every input and both buttons are disabled while isSubmitting is true. Values cannot
            // change during a save, and Guardar cannot fire a second time.
            AppButton(
                onClick = onConfirmar,
                enabled = !state.isSubmitting,
            ) {
                // While saving, a spinner replaces the button label
                if (state.isSubmitting) {
                    // The small fixed size and thin stroke keep the spinner inside the button.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = cs.onPrimary,
                    )
                } else {
                    AppText("Guardar")
                }
            }
        }
    }
}
