package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

@Composable
private fun CorregirCostoDialog(
    state: CorregirCostoDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // While the correction is submitting, tapping outside does not close the dialog.
    ResponsiveDialog(
        onDismissRequest = onDismiss,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                "Corregir costo de referencia",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            // A null costoActual reads as "sin costo" instead of a formatted amount. costoNuevo is
            // never null here.
            AppText(
                text = "${state.nombre} pasará de " +
                    "${state.costoActual?.let { formatCurrencyWithSymbol(it) } ?: "sin costo"} a " +
                    "${formatCurrencyWithSymbol(state.costoNuevo)} por unidad. " +
                    "Las ventas ya hechas no cambian; el costo nuevo aplica desde ahora.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            // Nothing is shown unless an error message is present.
            state.error?.let { msg ->
                AppText(
                    text = msg,
                    style = AppTheme.typography.bodySmall,
                    color = cs.error,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Cancel is locked for the same span as confirm, so the dialog stays open until
                // the request settles.
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                    AppText("Cancelar")
                }
                // Disabled while submitting so a second tap cannot send the correction twice.
                AppButton(
                    onClick = onConfirmar,
                    enabled = !state.isSubmitting,
                    content = {
                        if (state.isSubmitting) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = cs.onPrimary,
                                strokeWidth = Dimens.progressStroke,
                            )
                        } else {
                            AppText("Corregir")
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun DescargarPdfBoton(pdf: BotonPdf) {
    // Disabled while any export is running (exportandoPdf non-null), so only one PDF is generated
    // at a time, even when it was started from another button.
    AppTonalButton(
        onClick = pdf.onClick,
        enabled = pdf.enabled && pdf.exportandoPdf == null,
    ) {
        AppIcon(AppIcons.pictureAsPdf, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        // exportandoPdf holds the alerta being exported. Only the button whose alerta matches
        // shows the progress label. The others keep "Descargar PDF" while disabled.
        AppText(if (pdf.exportandoPdf == pdf.alerta) "Generando PDF" else "Descargar PDF")
    }
}
