package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * The caller owns ConfirmacionDialogState; this dialog only reads it and reports confirm or
 * dismiss through the callbacks.
 */
@Composable
fun EliminarFisicoDialog(
    nombre: String,
    state: ConfirmacionDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // A blank name falls back to a generic phrase; otherwise the name is quoted, e.g. "El Sol"
    // gives ¿Eliminar "El Sol" definitivamente?
    val objetivo = if (nombre.isNotBlank()) "\"$nombre\"" else "este proveedor"
    AppDialog(
        // No se puede cerrar mientras la eliminación está en curso
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Text(text = "Eliminar proveedor definitivamente", style = AppTheme.typography.titleMedium, color = cs.onSurface)

            // Aviso de irreversibilidad
            Row(verticalAlignment = Alignment.Top) {
                // The icon is decorative; the warning is carried by the text, so it has no content
                // description.
                AppIcon(icon = AppIcons.Warning, contentDescription = null, tint = cs.error)
                // weight(1f) gives the text the rest of the row, so long names wrap beside the
                // icon instead of pushing it out.
                Text(
                    "¿Eliminar ${objetivo} definitivamente? Esta acción no se puede deshacer y el proveedor quedará eliminado.",
                    style = AppTheme.typography.bodyMedium, color = cs.error, modifier = Modifier.weight(1f)
                )
            }

            // The error is shown whenever the state holds one, including while a retry is
            // submitting; clearing it is up to whoever owns the state.
            if (state.errorMessage != null) {
                Text(state.errorMessage, style = AppTheme.typography.bodySmall, color = cs.error)
            }

            // The buttons read the same isSubmitting flag as the dialog's dismiss rules, so every
            // way of closing or confirming locks together.
            BotonesConfirmar(
                isSubmitting = state.isSubmitting,
                onConfirmar = onConfirmar,
                onDismiss = onDismiss
            )
        }
    }
}

@Composable
fun BotonesConfirmar(
    isSubmitting: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both buttons are disabled while submitting, so confirm cannot fire twice and cancel
        // cannot close the dialog mid-deletion, matching the dismiss rules above.
        AppTextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancelar") }
        AppButton(
            onClick = onConfirmar, enabled = !isSubmitting, isPrimary = true
        ) {
            // The spinner takes the icon's place so the button layout keeps the same slot during
            // submission.
            if (isSubmitting) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), color = cs.onError)
            } else {
                AppIcon(icon = AppIcons.Delete, contentDescription = null, tint = cs.onError)
            }
            Text(if (isSubmitting) "Eliminando…" else "Eliminar definitivamente")
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Previews — se visualizan directamente en los Previews de Android Studio
// ─────────────────────────────────────────────────────────────────────────────

fun proveedorDetalleEjemplo(): ProveedorDetalleResponse = ProveedorDetalleResponse(
    idProveedor = 1L,
    nombre = "Distribuidora El Sol S.A.",
    razonSocial = "Distribuidora El Sol Sociedad Anónima",
    alias = "El Sol",
    nit = "1234567-8",
    telefono = "55512345",
    telefono2 = "55598765",
    email = "ventas@elsol.example",
    direccion = "7a Calle 8-15 Zona 9, Ciudad Ejemplo",
    diasVisitaVendedor = true,
    limiteCredito = Decimal("50000.00"),
    montoMinimoPedido = Decimal("12500.00"),
    diasCredito = 30,
    diasVisitaNombres = listOf(1, 3, 5),
    diasVisitaFrecuencia = "SEMANAL",
    horaPedidos = "09:00:00",
    diasPedidos = listOf(5, 20),
    diasPedidosFrecuencia = "QUINCENAL",
    horaPedidosGuia = "14:00:00",
    montoMinimoVendedor = true,
    tipoPedido = "GENERAL",
    soloCamion = true,
    productos = "bebidas, refrescos, agua pura",
    observaciones = "Proveedor confiable, siempre puntual en entregas.",
    createdByName = "Admin Principal",
    createdAt = "2026-01-15T10:30:00",
    updatedByName = "Diego Morales",
    updatedAt = "2026-04-20T14:00:00",
    contactos =
        listOf(
            ContactoProveedorResponse(
                idContactoProv = 1,
                nombre = "Andrés Molina",
                tel1 = "55511111",
                tel2 = "55522222",
                posicion = "Gerente de Ventas",
                email = "andres@elsol.example"
            ),
            ContactoProveedorResponse(
                idContactoProv = 2,
                nombre = "Sofía Castillo",
                tel1 = "55533333",
                posicion = "Ejecutiva de Cuenta",
                email = "sofia@elsol.example"
            )
        )
)

@Preview(name = "Detalle de proveedor", widthDp = 540, heightDp = 1400)
@Composable
private fun ProveedorDetallePreview() {
    TiendaAppSaaSTheme { }
}
