package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Body of the purchase action dialog: a scrollable-height column with the title,
// the caller's content and the optional error text, followed by the dismiss and confirm buttons.
@Composable
private fun AccionCompraDialogContent(
    cs: ColorScheme,
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
    error: String?,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
    confirmarTexto: String,
    confirmarHabilitado: Boolean,
    destructiva: Boolean,
) {
    Column(Modifier.heightIn(max = Dimens.dialogMaxHeight)) {
        // Weighted children are measured after the button row, so this column only gets the height
        // left under the dialog cap and the buttons stay in view. With fill = false, short content
        // keeps its natural height instead of stretching to the cap.
        Column(
            Modifier
                .weight(1f, fill = false)
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = titulo,
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )

            content()

            if (error != null) {
                AppText(
                    text = error,
                    color = cs.error,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }

        // Passing Alignment.End to spacedBy packs both buttons against the right edge while
        // keeping the gap between them.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge,
                ),
        ) {
            // Disabled while submitting so the dialog cannot be dismissed mid-request.
            AppTextButton(
                onDismiss,
                enabled = !isSubmitting,
            ) { Text("Cancelar") }

            // Enabled only when no submission is running and the caller allows it, so a second tap
            // cannot confirm twice.
            AppButton(
                onClick = onConfirmar,
                destructive = destructiva,
                enabled = !isSubmitting && confirmarHabilitado,
            ) {
                AccionCompraDialogLabel(
                    isSubmitting = isSubmitting,
                    destructiva = destructiva,
                    cs = cs,
                    confirmarTexto = confirmarTexto,
                )
            }
        }
    }

}
