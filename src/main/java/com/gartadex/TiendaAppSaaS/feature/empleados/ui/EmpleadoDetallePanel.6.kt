package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Status-change dialog: the description, the optional reason field, the error text and the
// button row.
@Composable
internal fun CambioEstadoEmpleadoDialog(
    state: CambioEstadoDialogState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With no target, nothing is drawn and none of the callbacks can fire.
    val target = state.target ?: return
    val colorScheme = MaterialTheme.colorScheme

    // While a submit is running, back and outside taps do nothing, so the dialog can't close
    // mid-request; the Cancel button is disabled for the same reason.
    AppDialog(onDismiss = if (state.isSubmitting) { {} } else onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = "Cambiar estado a: ${target.label}",
                style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface,
            )

            // This when is exhaustive, so a new EstadoEmpleado value won't compile until it gets a
            // description here.
            val descripcion = when (target) {
                EstadoEmpleado.ACTIVO -> "El empleado volverá a estar activo en el sistema."
                EstadoEmpleado.SUSPENDIDO -> "El empleado será suspendido temporalmente."
                EstadoEmpleado.DADO_DE_BAJA -> "Esta acción es permanente. El empleado no podrá ser reactivado."
            }
            AppText(
                text = descripcion,
                style = AppTheme.typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
            )

            // The reason field appears only for states with requiereMotivo, and motivoError both
            // marks the field red and supplies its message.
            if (target.requiereMotivo) {
                AppTextField(
                    value = state.motivo,
                    onValueChange = onMotivoChange,
                    label = "Motivo *",
                    placeholder = "Describe el motivo...",
                    error = state.motivoError,
                    enabled = !state.isSubmitting,
                    isError = state.motivoError != null,
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            state.error?.let {
                AppText(text = it, style = AppTheme.typography.bodySmall, color = colorScheme.error)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls onDismiss directly, unlike the guarded dismiss above, so it relies
                // on being disabled while submitting.
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) { AppText("Cancelar") }
                AppButton(
                    onClick = onConfirmar,
                    enabled = !state.isSubmitting,
                    isDestructive = target == EstadoEmpleado.DADO_DE_BAJA,
                ) {
                    if (state.isSubmitting) {
                        // The spinner replaces the label while submitting, and its color follows
                        // the same DADO_DE_BAJA test as isDestructive, so both switch together.
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = Dimens.progressStroke,
                            color = if (target == EstadoEmpleado.DADO_DE_BAJA)
                                colorScheme.onError else colorScheme.onPrimary,
                        )
                    } else {
                        AppText("Confirmar")
                    }
                }
            }
        }
    }
}
