/*
 * Renders the dialog pieces of the product detail screen in Compose: the text bodies for an
 * internal note and for blocking or unblocking sales, the label of a quick dialog's confirm
 * button, and a read-only audit dialog. The content functions extend ColumnScope or RowScope, so
 * they are placed inside a Column or Row that the caller builds. Typed text lives in MutableState
 * objects owned by the caller, so the value outlives each recomposition. ProductoUiState drives
 * the inputs: guardandoDialogo disables them while a save is in progress, and dialogoError marks a
 * missing reason. The audit dialog only reads the response and closes through onDismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlin.text.isBlank
import kotlin.text.take

// Composable content of the note and blocked-sale dialogs plus the confirm button label
// of the quick dialog. It uses these members declared elsewhere in this file:
//   private fun Modifier.autoFoco(): Modifier
//   private fun notaInternaTextoChanged(texto: MutableState<String>, it: String)
@Composable
private fun ColumnScope.NotaInternaDialogContent(
    state: ProductoUiState,
    texto: MutableState<String>,
) {
    // The placeholder is built from the current length against 500, so an empty note reads
    // "0/500". The field is disabled while the dialog is saving, so the text can't change during a
    // save.
    AppTextField(
        value = texto.value,
        onValueChange = { notaInternaDialogOnValueChange(texto, it) },
        label = "Nota interna",
        placeholder = texto.value.length.toString() + "/500",
        enabled = !state.guardandoDialogo,
        singleLine = false,
        minLines = 3,
        maxLines = 8,
        modifier = Modifier
            .fillMaxWidth()
            .autoFoco(),
    )
}

@Composable
private fun ColumnScope.BloqueoVentaDialogContent(
    bloqueada: Boolean,
    state: ProductoUiState,
    p: ProductoDetalleBasicoResponse,
    motivo: MutableState<String>,
) {
    // An unblocked product asks for a reason before it can be blocked. A blocked product only
    // shows the reason it was blocked with.
    if (!bloqueada) {
        // isError is true only after the state reports a dialog error and the reason is still
        // blank. The field does not show as an error before the first attempt to save.
        AppTextField(
            value = motivo.value,
            onValueChange = { bloqueoVentaMotivoChanged(motivo, it) },
            label = "Motivo *",
            placeholder = motivo.value.length.toString() + "/150",
            isError = state.dialogoError != null && motivo.value.isBlank(),
            enabled = !state.guardandoDialogo,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier
                .fillMaxWidth()
                .autoFoco(),
        )
    } else {
        // This motivo is the stored reason string from the response, not the MutableState
        // parameter. If the response has no reason, nothing is drawn.
        p.ventaBloqueadaMotivo?.let { motivo ->
            AppText(
                text = "Motivo actual: $motivo",
                color = AppTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodySmall,
            )
        }
    }
}

// Keeps the reason within 150 characters.
private fun bloqueoVentaMotivoChanged(motivo: MutableState<String>, it: String) {
    // For example, pasting 200 characters keeps the first 150. Shorter input is stored unchanged,
    // and the "/150" counter follows from this.
    motivo.value = it.take(150)
}

@Composable
private fun RowScope.DialogoRapidoButtonContent(
    guardando: Boolean,
    destructivo: Boolean,
    colors: ColorScheme,
    confirmar: String,
) {
    // The spinner appears only while saving. Its colour matches the text colour of an
    // error-coloured button when destructivo is true, and of a primary-coloured button otherwise.
    if (guardando) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = if (destructivo) colors.onError else colors.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        // The gap separates the spinner from the label. Because it sits inside the if block, there
        // is no leading space when nothing is being saved.
        Spacer(Modifier.width(Dimens.spaceMedium))
    }
    // The confirm label is shown in both states, so the button keeps its text while the spinner is
    // visible.
    AppText(text = confirmar)
}

// Audit section of the product detail: who registered and last modified the product.
@Composable
private fun AuditoriaDialog(p: ProductoDetalleBasicoResponse, onDismiss: () -> Unit) {
    val cs = AppTheme.colors
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(
                    icon = AppIcons.history,
                    contentDescription = null,
                    tint = cs.primary
                )
                AppText(
                    text = "Auditoría",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.titleSmall
                )
            }
            // Each row is made of an icon, a caption, the date formatted by formatFechaLarga, and
            // the name of the user who made the change.
            AuditoriaFila(
                AppIcons.dateRange,
                "Registrado",
                formatFechaLarga(p.fechaRegistro),
                p.creadoPorNombre
            )
            AuditoriaFila(
                AppIcons.edit,
                "Última modificación",
                formatFechaLarga(p.fechaUltimaModificacion),
                p.modificadoPorNombre
            )
            // The "last change" row is drawn only when the text is non-null and not blank. It
            // passes null in place of a user name.
            p.ultimoCambio?.takeIf { it.isNotBlank() }?.let {
                AuditoriaFila(AppIcons.description, "Último cambio", it, null)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Close calls the same onDismiss as a dismiss request from outside the dialog, so
                // both ways of closing behave alike.
                AppTextButton(onDismiss) {
                    AppText(text = "Cerrar")
                }
            }
        }
    }
}
