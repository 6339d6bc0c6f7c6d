package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Content of the cancel-transfer dialog and the field updates of the
// edit-metadata dialog, each trimmed to its maximum length.

@Composable
private fun AnularTransferenciaDialogContent(
    cs: ColorScheme,
    state: AnularTransferenciaState,
    onMotivoChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(text = "Anular transferencia", color = cs.onSurface, style = AppTheme.typography.titleLarge)
        AppText(
            text = "Se revertirá el stock movido. Indica el motivo de la anulación.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium,
        )

        // The field is locked during submission so the reason cannot change after confirming. Its
        // error flag and supporting text both come from motivoError.
        AppTextField(
            value = state.motivo,
            onValueChange = onMotivoChange,
            label = "Motivo *",
            leadingIcon = { AnularTransferenciaMotivoLabel(cs) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            isError = state.motivoError != null,
            enabled = !state.isSubmitting,
            supportingText = state.motivoError,
            modifier = Modifier.fillMaxWidth(),
        )

        // This general error is separate from the field-level motivoError and shows only when
        // non-null.
        state.error?.let { err ->
            AppText(text = err, color = cs.error, style = AppTheme.typography.bodySmall)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) { AppText("Cancelar") }
            // Both buttons are disabled while submitting, so confirm cannot fire twice and the
            // dialog cannot be dismissed mid-request.
            AppButton(onClick = onConfirmar, enabled = !state.isSubmitting, isDestructive = true) { AnularTransferenciaConfirmarContent(state, cs) }
        }
    }
}

/**
 * Input longer than 40 characters is cut to its first 40 rather than rejected, so a 50-character
 * paste keeps only the first 40. Shorter input passes through unchanged.
 */
private fun EditarMetadatosNombreCopy(v: String, it: EditarMetadatosState) = it.copy(nombre = v.take(40))

/**
 * The caller gets a transform instead of a new state, so the copy applies to whatever state it
 * passes in rather than to one captured here.
 */
private fun EditarMetadatosNombreChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosNombreCopy(v, it) }

/**
 * The description is capped at 80 characters the same way.
 */
private fun EditarMetadatosDescripcionCopy(v: String, it: EditarMetadatosState) = it.copy(descripcion = v.take(80))

private fun EditarMetadatosDescripcionChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosDescripcionCopy(v, it) }

@Composable
private fun EditarMetadatosTrailingIcon(cs: ColorScheme) = AppIcon(imageVector = AppIcons.Tag, contentDescription = null, tint = cs.onSurfaceVariant)

/**
 * Same truncation as the name, with a 255-character cap on the tag.
 */
private fun EditarMetadatosTagCopy(v: String, it: EditarMetadatosState) = it.copy(etiquetaEspaciado = v.take(255))

private fun EditarMetadatosTagChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosTagCopy(v, it) }
