package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonType
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogFooter
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Phone-number row with an optional numbered badge.
@Composable
private fun Telefono(numero: String, badge: Int?) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.padding(start = 22.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null badge drops the circle entirely, and the phone icon then leads the row.
        if (badge != null) {
            Box(
                modifier = Modifier
                    .size(15.dp)
                    .clip(CircleShape)
                    .background(cs.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = badge.toString(),
                    style = AppTheme.typography.labelSmall,
                    color = cs.primary
                )
            }
        }
        AppIcon(
            AppIcons.phone,
            modifier = Modifier.size(11.dp),
            tint = cs.onSurfaceVariant.copy(alpha = 0.7f)
        )
        // The number is shown exactly as passed, with no formatting.
        AppText(numero, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

// Confirmation dialog for deleting a supplier; cannot be dismissed while submitting.
@Composable
fun EliminarProveedorDialog(
    state: EliminarProveedorDialogState,
    onRazonChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme

    // Dismissal is blocked three ways while submitting (dismiss callback, back press, outside
    // tap), so an in-flight delete cannot be abandoned halfway.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        isDismissOnBackPress = !state.isSubmitting,
        isDismissOnClickOutside = !state.isSubmitting
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(cs.error.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    imageVector = AppIcons.delete,
                    tint = cs.error,
                    modifier = Modifier.size(24.dp)
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            AppText(
                text = "Eliminar proveedor",
                style = AppTheme.typography.titleMedium,
                color = cs.onSurface
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Mensaje
        AppText(
            text = "¿Estás seguro de eliminar a \"${state.proveedor?.name}\"? Esta acción no se puede deshacer.",
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Razón
        AppTextField(
            value = state.razon,
            onValueChange = onRazonChange,
            label = "Razón *",
            placeholder = "Indica el motivo de la eliminación",
            isError = state.error != null,
            isEnabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth()
        )

        // Error
        if (state.error != null) {
            // The same state.error also turns the field above red, so the two always appear
            // together.
            AppText(
                text = state.error,
                style = AppTheme.typography.labelSmall,
                color = cs.error,
                modifier = Modifier.padding(bottom = 12.dp)
            )
        }

        // With an error shown, its 12dp bottom padding adds to this spacer, giving a 24dp gap
        // above the buttons instead of 12dp.
        Spacer(modifier = Modifier.height(12.dp))

        // Botones
        AppDialogFooter {
            // Also disabled while submitting, because it calls onDismiss directly and skips the
            // guard on the dialog's own dismiss request.
            AppButton(
                text = "Cancelar",
                variant = AppButtonType.Outlined,
                onClick = onDismiss,
                enabled = !state.isSubmitting,
                modifier = Modifier.weight(1f)
            )
            // Both buttons use weight 1f, so they split the width left after this 8dp gap equally.
            Spacer(modifier = Modifier.width(8.dp))
            // Disabled while submitting, so onConfirmar cannot fire twice for one delete. It stays
            // enabled with an empty reason; the "Razón *" requirement is not checked here.
            AppButton(
                text = "Confirmar eliminación",
                variant = AppButtonType.Solid,
                onClick = onConfirmar,
                enabled = !state.isSubmitting,
                modifier = Modifier.weight(1f),
                containerColor = cs.error,
                contentColor = cs.onError
            )
        }
    }
}
