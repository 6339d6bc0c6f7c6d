package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.monoNumber
import com.gartadex.TiendaAppSaaS.core.designsystem.onPanel
import com.gartadex.TiendaAppSaaS.core.designsystem.onPanelMuted
import com.gartadex.TiendaAppSaaS.core.designsystem.onPanelSubtle
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.DangerButton
import com.gartadex.TiendaAppSaaS.ui.common.components.PrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.SecondaryButton
import java.math.BigDecimal

// Diálogo de descarte de borrador: editor del motivo de anulación.
@Composable
private fun DescartarPedidoDialog(
    motivo: String,
    isDescartando: Boolean,
    onMotivo: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit
) {
    AppDialog(
        // Mientras se descarta, no se puede cerrar por afuera.
        onDismiss = { if (!isDescartando) onCerrar() },
        width = 440.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.space3),
            verticalArrangement = Arrangement.spacedBy(Spacing.space3)
        ) {
            // Título: descartar no se deshace; el motivo justifica la anulación.
            Text(
                text = "Descartar pedido borrador",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
                color = AppTheme.colorScheme.onPanel
            )
            Text(
                text = "Esta acción anula el borrador de forma permanente.",
                style = AppTheme.typography.bodyMedium,
                color = AppTheme.colorScheme.onPanelMuted
            )

            // Motivo de descarte: bloque etiquetado + campo de una línea.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.space1)) {
                Text(
                    text = "MOTIVO DE DESCARTE",
                    style = AppTheme.typography.labelSmall,
                    color = AppTheme.colorScheme.onPanelSubtle
                )
                // Text is forwarded untrimmed. The confirm button trims only for its check, so a
                // motivo made only of spaces keeps confirmation disabled.
                OutlinedTextField(
                    value = motivo,
                    onValueChange = onMotivo,
                    enabled = !isDescartando,
                    singleLine = true,
                    placeholder = { Text("Cliente canceló el pedido") },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Acciones ("Volver" pasivo vs "Confirmar descarte" destructivo).
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.space2, Alignment.End)
            ) {
                // This is disabled during the discard, together with the outside dismiss, so the
                // dialog cannot close while the operation is running.
                SecondaryButton(
                    text = "Volver",
                    onClick = onCerrar,
                    enabled = !isDescartando,
                    modifier = Modifier.widthIn(min = 92.dp)
                )
                // La confirmación exige un motivo no vacío.
                DangerButton(
                    text = if (isDescartando) "Descartando..." else "Confirmar descarte",
                    onClick = onConfirmar,
                    enabled = !isDescartando && motivo.trim().isNotEmpty(),
                    modifier = Modifier.widthIn(min = 184.dp)
                )
            }
        }
    }
}

// Diálogo de edición de una línea del borrador: cantidad + comentario.
// La cantidad se ingresa y muestra en la presentación activa (caja, display).
@Composable
private fun EditarArticuloDialog(
    linea: LineaBorradorUiModel,
    onGuardar: (cantidad: BigDecimal, comentario: String?) -> Unit,
    onCerrar: () -> Unit
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Cantidad en la presentación activa (lo que el usuario conoce); sin presentación,
    // la línea vive en unidades base y eso se ingresa directamente.
    val inicial = (linea.cantidadPresentacion ?: linea.cantidad).stripTrailingZeros().toPlainString()

    // These states have no key, so they are set only on first composition. If a different linea
    // arrives while the dialog stays open, the fields keep the earlier values.
    var cantidadTexto by remember { mutableStateOf(inicial) }
    var comentario by remember { mutableStateOf(linea.comentario ?: "") }

    // Spaces are trimmed and a comma becomes a dot, so "1,5" reads as 1.5. A text with both
    // separators, like "1.000,5", becomes "1.000.5" and parses to null. Empty text also gives
    // null.
    val cantidad = cantidadTexto.trim().replace(",", ".").toBigDecimalOrNull()
    // Zero and negative amounts are rejected along with unparseable text. For example, "0" and
    // "-2" leave the dialog invalid and keep Guardar disabled.
    val valido = cantidad != null && cantidad.signum() > 0

    // Etiqueta de unidad: la presentación si la hay, si no la unidad base.
    val unidad = linea.presentacionNombre ?: linea.unidadMedida

    val foco = remember { FocusRequester() }
    // This runs once on entry. It is wrapped because requestFocus throws if the requester is not
    // yet attached to a node, and a failure here only skips the autofocus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    AppDialog(onDismiss = onCerrar, width = 440.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.space3),
            verticalArrangement = Arrangement.spacedBy(Spacing.space3)
        ) {
            // Título del diálogo.
            Text(
                text = "Editar artículo",
                style = typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
                color = colorScheme.onPanel
            )

            // Cantidad: campo + unidad en sufijo, etiquetado como los presets.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.space1)) {
                Text(
                    text = "CANTIDAD",
                    style = typography.labelSmall,
                    color = colorScheme.onPanelSubtle
                )
                // The error state shows as soon as the text is invalid, including right after the
                // user clears the field.
                OutlinedTextField(
                    value = cantidadTexto,
                    onValueChange = { cantidadTexto = it },
                    singleLine = true,
                    isError = !valido,
                    textStyle = typography.monoNumber.copy(fontSize = 24.sp),
                    suffix = { Text(unidad, color = colorScheme.onPanelMuted) },
                    modifier = Modifier.fillMaxWidth().focusRequester(foco)
                )
            }

            // Comentario: opcional.
            OutlinedTextField(
                value = comentario,
                onValueChange = { comentario = it },
                label = { Text("Comentario (opcional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.space2, Alignment.End)
            ) {
                // Cancelling returns nothing, and edits made in this dialog's local state are
                // lost.
                SecondaryButton(
                    text = "Cancelar",
                    onClick = onCerrar,
                    modifier = Modifier.widthIn(min = 92.dp)
                )
                PrimaryButton(
                    text = "Guardar",
                    onClick = { cantidad?.let { onGuardar(it, comentario) } },
                    enabled = valido,
                    modifier = Modifier.widthIn(min = 108.dp)
                )
            }
        }
    }
}

/**
 * The preview shows the empty-motivo state, in which confirmation is disabled.
 */
@Preview
@Composable
private fun VentaBorradorPreview() {
    TiendaAppSaaSTheme {
        DescartarPedidoDialog(
            motivo = "",
            isDescartando = false,
            onMotivo = {},
            onConfirmar = {},
            onCerrar = {}
        )
    }
}
