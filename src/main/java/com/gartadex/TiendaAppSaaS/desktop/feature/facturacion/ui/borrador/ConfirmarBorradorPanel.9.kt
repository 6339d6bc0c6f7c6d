package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Diálogo al confirmar sin referencia en un método que la soporta.
@Composable
private fun DialogReferenciaVacia(
    referencia: String,
    tipoPago: TipoPagoVenta,
    onReferencia: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the same requester stays bound to the field across recompositions.
    val foco = remember { FocusRequester() }
    // A payment type without its own label falls back to the generic "Referencia".
    val label = tipoPago.referenciaLabel() ?: "Referencia"
    // Tapping outside or going back calls the same onDismiss as Cancelar.
    AppDialog(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText("Referencia de pago", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
            AppText(
                "\u00bfEst\u00e1s seguro de dejar este campo vac\u00edo? Es necesario para el seguimiento del pago, pero lo puedes agregar despu\u00e9s.",
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // The field is controlled: it shows the referencia passed in, so the caller must feed
            // each onReferencia value back or typing will not appear.
            AppTextField(
                referencia,
                onReferencia,
                Modifier.fillMaxWidth().focusRequester(foco),
                label,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                AppButton(onClick = onConfirmar) {
                    // Whitespace-only counts as blank. Both labels call the same onConfirmar, so
                    // confirming with an empty reference is always allowed.
                    AppText(if (referencia.isBlank()) "Continuar sin referencia" else "Confirmar")
                }
            }
        }
    }
}

// Modal centrado del comprobante confirmado.
@Composable
private fun ComprobanteConfirmado(st: ConfirmarBorradorUiState, acciones: ConfirmarBorradorAcciones) {
    // The dialog exists only while the state has a message; a null message renders nothing, so
    // clearing it closes the modal.
    val mensaje = st.message ?: return
    // Dismissing from outside does the same as the Cerrar button.
    AppDialog(onDismissRequest = acciones.onCerrar) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText("Comprobante confirmado", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            AppText(
                mensaje,
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.Top) {
                AppTextButton(onClick = acciones.onCerrar) { AppText("Cerrar") }
                AppOutlinedButton(onClick = acciones.onCompartir) {
                    // Mientras se genera el recibo se muestra el indicador en lugar del icono.
                    if (st.generandoCompartir) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.smallIconSize),
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        // No content description, since the "Compartir" text beside it already
                        // labels the button.
                        AppIcon(AppIcons.share, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        AppText("Compartir")
                    }
                }
            }
        }
    }
}
