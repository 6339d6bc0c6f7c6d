package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.MensajeriaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.encodeUrl
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Card listing a supplier's phones, each with a WhatsApp shortcut, followed by optional
 * caller-supplied actions.
 */
@Composable
private fun ContactoCard(
    contacto: ContactoProveedorResponse,
    mensajeWhatsApp: () -> String,
    acciones: @Composable () -> Unit = {},
) {
    val uriHandler = LocalUriHandler.current
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.space),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Badges are 1-based and appear only with two or more phones: phones [A, B] get badges
            // 1 and 2, and a single phone gets none. An empty list renders no rows, only acciones.
            contacto.telefonos.forEachIndexed { index, tel ->
                val n = index + 1
                ListItem(
                    headlineContent = {
                        Telefono(
                            numero = tel,
                            badge = n.takeIf { contacto.telefonos.size > 1 },
                        )
                    },
                    trailingContent = {
                        // Abre WhatsApp (prefijo 502) con el mensaje prellenado; los fallos se ignoran.
                        AppIconButton(onClick = {
                            runCatching {
                                // The message lambda runs only on tap, so its text reflects the
                                // state at that moment. Only the message is URL-encoded; tel is
                                // appended as-is after the prefix.
                                uriHandler.openUri(
                                    "https://wa.me/502$tel?text=" + encodeUrl(mensajeWhatsApp()),
                                )
                            }
                        }) {
                            // The content description includes n so each WhatsApp button reads
                            // differently to accessibility services when several phones are
                            // listed.
                            AppIcon(AppIcons.whatsApp, "WhatsApp ($n)", modifier = Modifier.size(Dimens.iconSize),
                                tint = MensajeriaColors.whatsApp)
                        }
                    },
                )
            }
            // Extra actions render below all phone rows; the default adds nothing.
            acciones()
        }
    }
}

/**
 * Diálogo "Eliminar proveedor" con motivo obligatorio.
 */
@Composable
fun EliminarProveedorDialog(
    state: EliminarProveedorDialogState,
    onRazonChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colorScheme = AppTheme.colorScheme
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText("Eliminar proveedor", style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface)
            AppText(
                text = "Esta acción es irreversible. El proveedor no debe tener " +
                    "saldo pendiente. Indica el motivo.",
                style = AppTheme.typography.bodyMedium, color = colorScheme.onSurfaceVariant,
            )
            // Editing is locked during submission. The error outline and supporting text both come
            // from razonError, so they appear and clear together.
            AppTextField(
                value = state.razon, onValueChange = onRazonChange,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *", isError = state.razonError != null,
                supportingText = state.razonError,
                enabled = !state.isSubmitting,
                singleLine = false,
                minLines = 2, maxLines = 4,
            )
            // This is a general error, separate from the reason field's own validation message.
            if (state.error != null)
                AppText(state.error!!, style = AppTheme.typography.bodySmall,
                    color = colorScheme.error)
            BotonesConfirmar(state.isSubmitting, onConfirmar, onDismiss)
        }
    }
}

/**
 * Cancel/Eliminar row; both buttons are disabled while isSubmitting, which blocks repeated
 * confirmations during a request.
 */
@Composable
fun BotonesConfirmar(isSubmitting: Boolean, onConfirmar: () -> Unit,
    onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically) {
        // Cancelar queda deshabilitado mientras se envía.
        TextButton(onClick = onDismiss, enabled = !isSubmitting) { AppText("Cancelar") }
        Spacer(Modifier.width(Dimens.spaceSmall))
        Button(onClick = onConfirmar, enabled = !isSubmitting,
            colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colorScheme.error)) {
            // The spinner is shown before the label rather than replacing it, so the button keeps
            // its text while busy.
            if (isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Dimens.iconSmall), strokeWidth = 2.dp)
                Spacer(Modifier.width(Dimens.spaceSmall))
            }
            AppText("Eliminar")
        }
    }
}
