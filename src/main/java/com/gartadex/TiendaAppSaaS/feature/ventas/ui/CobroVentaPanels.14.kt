package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Content of the payment-info dialog: icon, titles, card or reference fields,
// and the dismiss and confirm buttons.
@Composable
private fun CompletarPagoInfoContent(
    esTarjeta: Boolean,
    isSubmitting: Boolean,
    cs: ColorScheme,
    ty: Typography,
    terminacion: MutableState<String>,
    referencia: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirmar: (ultimos4: String?, referencia: String?) -> Unit
) {
    // The fields and the action row are padded separately, so the buttons get their own vertical
    // spacing outside the field column.
    Column {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The icon has no content description because the title next to it already names
                // the payment method.
                AppIcon(icon = if (esTarjeta) AppIcons.creditCard else AppIcons.swapHoriz, contentDescription = null, tint = cs.primary)
                Column {
                    AppText(if (esTarjeta) "Info de tarjeta" else "Info de transferencia", style = ty.titleLarge, color = cs.onSurface)
                    AppText(
                        if (esTarjeta) "Completa los datos del cobro" else "Registra la referencia bancaria",
                        style = ty.bodySmall, color = cs.onSurfaceVariant
                    )
                }
            }

            // Tarjeta: últimos 4 dígitos
            if (esTarjeta) {
                // The card field is disabled together with the buttons while isSubmitting, so the
                // values can't change after a confirm has started.
                AppTextField(
                    value = terminacionValue(terminacion),
                    onValueChange = { onTerminacionChanged(terminacion, it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Últimos 4 dígitos",
                    enabled = !isSubmitting
                )
            }

            // Referencia (ambos métodos)
            AppTextField(
                value = referenciaValue(referencia),
                onValueChange = { onReferenciaChanged(referencia, it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = if (esTarjeta) "No. de autorización" else "Referencia bancaria",
                enabled = !isSubmitting
            )
        }
        // Actions
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.dialogContentPadding, Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancel is disabled during submission too, so the dialog can't be dismissed while a
            // confirm is in progress.
            AppTextButton(onClick = onDismiss, enabled = !isSubmitting) {
                dismissButtonContent(cs)
            }
            // Blank fields are sent as null. The last four digits are sent only for card payments,
            // so any text left in terminacion is dropped for transfers.
            AppButton(
                onClick = {
                    val term = if (esTarjeta) terminacionValue(terminacion).ifBlank { null } else null
                    onConfirmar(term, referenciaValue(referencia).ifBlank { null })
                },
                enabled = !isSubmitting,
                content = { AppText("Confirmar") }
            )
        }
    }
}

/**
 * Cancel is drawn in the error color with a close icon, apart from the plain Confirmar label.
 */
@Composable
private fun dismissButtonContent(cs: ColorScheme) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppIcon(icon = AppIcons.close, tint = cs.error)
        AppText("Cancelar", style = MaterialTheme.typography.titleSmall, color = cs.error)
    }
}
