package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun BotonesConfirmar(isSubmitting: Boolean, onConfirmar: () -> Unit, onDismiss: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End
    ) {
        // Cancel is disabled while submitting too, which matches the dismiss guard in
        // EliminarFisicoDialog.
        TextButton(onClick = onDismiss, enabled = !isSubmitting) { AppText("Cancelar") }
        // Disabled while submitting, so a second tap cannot fire onConfirmar again for the same
        // delete.
        AppButton(onClick = onConfirmar, enabled = !isSubmitting) {
            // While the request runs, the button shows a small spinner instead of its label
            if (isSubmitting) {
                AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
            } else {
                AppText("Eliminar")
            }
        }
    }
}

/**
 * The AlertDialog overload that takes a content slot is experimental in Material3, so it needs
 * this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EliminarFisicoDialog(nombre: String, state: ConfirmacionDialogState, onConfirmar: () -> Unit, onDismiss: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val objetivo = nombre
    // Taps outside and back presses are ignored while a delete is in flight, so the dialog stays
    // open until the request ends. The platform default width is turned off so that the 0.8 width
    // fraction takes effect.
    AlertDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
        modifier = GartadexScreenContent.standardPadding(applyTopBarOffset = false).fillMaxWidth(0.8f)
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            AppText("Eliminar permanentemente", color = cs.onSurface, style = AppTheme.typography.titleLarge)
            AppText(
                "Esto borra $objetivo y sus contactos de forma definitiva y no se puede deshacer.\n\n" +
                    "Solo es posible si no tiene saldo, compras, pagos ni productos que lo tengan como proveedor principal.",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium
            )
            // The error shows only when the state holds one. Nothing here clears it, so it stays
            // visible on retry until the state changes.
            state.error?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
            BotonesConfirmar(state.isSubmitting, onConfirmar, onDismiss)
        }
    }
}

/**
 * Renders the panel with fixed sample data and no-op callbacks. The values only fill the layout
 * and are not meant to agree with each other.
 */
@Composable
private fun ProveedorDetallePreview() {
    AppTheme {
        ProveedorDetallePanel(
            state = ProveedorDetalleState(
                proveedor = ProveedorDetalleUi(
                    id = "p1", nombre = "Proveedor Demo", documento = "20000000001",
                    contacto = "Contacto Demo", telefono = "900 000 000", email = "ventas@proveedor.example",
                    direccion = "Calle Ejemplo 123"
                ),
                kpis = ProveedorKpis(
                    saldoPendiente = 850.0,
                    ultimaCompraFecha = "20/07/2026",
                    ultimaCompraMonto = 1200.50,
                    compras = listOf(
                        CompraHistorialUi(
                            idVenta = "c1", referencia = "Factura F001-00001",
                            fecha = "20/07/2026", total = 500.0, pendiente = 500.0, estado = "PENDIENTE"
                        ),
                        CompraHistorialUi(
                            idVenta = "c2", referencia = "Factura F001-00002",
                            fecha = "15/07/2026", total = 700.50, pendiente = 0.0, estado = "PAGADO"
                        )
                    )
                )
            ),
            onEditar = {}, onDesactivar = {}, onEliminarFisico = {}, onDismiss = {}
        )
    }
}
