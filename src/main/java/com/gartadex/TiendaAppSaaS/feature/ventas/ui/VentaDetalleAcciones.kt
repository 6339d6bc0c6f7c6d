/*
 * Draws the confirmation dialogs for a sale's detail actions on one shared frame.
 * AccionVentaDialog lays out a title, the caller's content, an optional error line and a
 * cancel/confirm row. Each public dialog passes its state's error and isSubmitting into that frame
 * and sends user input back through callbacks, so none of them submits anything itself. Only
 * AnularVentaDialog holds local state: a flag that switches from the form frame (reason and refund
 * source) to a summary frame, and onConfirmar is reached from that summary.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Diálogos de las acciones del detalle de una venta: anular, marcar incobrable,
// cambiar de cliente y descartar un borrador. Textos y datos de
// ComposableSingletonsVentaDetalleAccionesKt.

/** Marco común: título, contenido, error del envío y los botones cancelar / confirmar. */
@Composable
private fun AccionVentaDialog(
    titulo: String,
    error: String?,
    isSubmitting: Boolean,
    confirmar: String,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
    cancelar: String = "Cancelar",
    destructiva: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Dismissing from outside calls the same onCancelar as the cancel button, so both ways of
    // closing behave alike.
    AppDialog(onDismissRequest = onCancelar) {
        Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(titulo, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.titleLarge)
            content()
            // The error line is drawn only for a non-null error, and it sits between the caller's
            // content and the buttons.
            error?.let { AppText(it, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                // Both buttons are disabled while isSubmitting is true, so neither a second
                // confirmation nor a cancel can be sent during a request.
                AppTextButton(onClick = onCancelar, enabled = !isSubmitting) { AppText(cancelar) }
                // destructiva defaults to true. Among these dialogs only CambiarClienteVentaDialog
                // passes false.
                AppButton(onClick = onConfirmar, enabled = !isSubmitting, destructive = destructiva) {
                    AppText(if (isSubmitting) "Procesando…" else confirmar)
                }
            }
        }
    }
}

/**
 * Anular [venta]: motivo obligatorio y, si tiene pagos aún no devueltos, la fuente de la que sale su devolución.
 * Antes de enviar pide confirmación; con [confirmDialogVisible] se abre ya en ese paso.
 */
@Composable
fun AnularVentaDialog(
    state: AnularVentaDialogState,
    venta: VentaDetalleResponse,
    confirmDialogVisible: Boolean = false,
    onMotivoChange: (String) -> Unit,
    onOrigenDineroChange: (Long?) -> Unit,
    onCancelar: () -> Unit,
    onConfirmar: () -> Unit,
) {
    // A keyless remember keeps the first value of confirmDialogVisible, so a later change to that
    // argument does not reopen or close the confirmation step.
    var confirmando by remember { mutableStateOf(confirmDialogVisible) }
    // The amount to refund is total paid minus cash already returned, kept only when above zero.
    // Paid 300 with 100 returned gives 200. Paid 100 with 100 returned, or a sale with no pago,
    // gives null, and the refund-source parts are hidden.
    val pagado = venta.pago?.let { it.totalPagado - it.montoDevueltoEfectivo }?.takeIf { it.signum() > 0 }
    val cs = AppTheme.colorScheme
    // The confirmation step ends with an early return, so the form frame is never drawn together
    // with it.
    if (confirmando) {
        // Confirming clears the flag before calling onConfirmar. "Volver" only clears the flag and
        // returns to the form without calling onCancelar, so the dialog stays open.
        AccionVentaDialog(
            "¿Anular la venta #${venta.numeroInterno}?", state.error, state.isSubmitting, "Sí, anular",
            { confirmando = false; onConfirmar() }, { confirmando = false }, cancelar = "Volver",
        ) {
            AppText("La venta quedará anulada y no se podrá revertir.", color = cs.onSurface, style = AppTheme.typography.bodyMedium)
            // The reason is trimmed only for display. The state keeps the text as typed.
            AppText("Motivo: ${state.motivo.trim()}", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            if (pagado != null) {
                // The source name is looked up by the selected id in nombresFuente. With no
                // selection, or an id that has no name, the summary says that no refund is
                // recorded.
                val fuente = state.fuenteSeleccionadaId?.let { state.nombresFuente[it] }
                AppText(
                    fuente?.let { "Se devuelven ${pagado.formatCurrencyWithSymbol()} desde $it." } ?: "No se registra devolución de dinero.",
                    color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall,
                )
            }
        }
        return
    }
    AccionVentaDialog(
        "Anular venta #${venta.numeroInterno}", state.error, state.isSubmitting, "Anular venta",
        // Sin motivo se envía tal cual para que el ViewModel lo rechace; con motivo se pide confirmar.
        { if (state.motivo.isBlank()) onConfirmar() else confirmando = true }, onCancelar,
    ) {
        // The customer name is appended after " · " only when it is present. Otherwise only the
        // total is shown.
        AppText("Total ${venta.total.formatCurrencyWithSymbol()}${venta.nombreCliente?.let { " · $it" } ?: ""}", color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        AppTextField(
            state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo de la anulación",
            isError = state.motivoError != null, supportingText = state.motivoError, enabled = !state.isSubmitting,
        )
        if (pagado != null) {
            AppText("¿De dónde sale la devolución de ${pagado.formatCurrencyWithSymbol()}?", color = cs.onSurface, style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            // Clicking the selected card sends null and clears the choice. Clicking another card
            // sends its id. Cards for closed cash registers, and all cards during submission,
            // cannot be clicked.
            state.fuentes.forEach { fuente ->
                FuenteDevolucionCard(
                    seleccionada = state.fuenteSeleccionadaId == fuente.id,
                    enabled = !state.isSubmitting && !fuente.cajaCerrada,
                    onClick = { onOrigenDineroChange(if (state.fuenteSeleccionadaId == fuente.id) null else fuente.id) },
                    header = {
                        Column {
                            AppText(fuente.nombre, style = AppTheme.typography.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                            AppText(fuente.detalle, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                        }
                    },
                    saldo = fuente.saldoActual?.let { s -> @Composable { AppText("Saldo: ${s.formatCurrencyWithSymbol()}", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant) } },
                ) {
                    if (fuente.cajaCerrada) AppText("Caja cerrada", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                }
            }
            // The loading hint appears below any sources already listed, not in their place.
            if (state.isCargandoFuentes) AppText("Cargando fuentes…", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}

/** Confirmación para marcar como incobrable una venta a crédito. */
@Composable
fun IncobrableVentaDialog(state: IncobrableDialogState, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    // This dialog keeps the frame's defaults: a destructive confirm button and a "Cancelar" label.
    AccionVentaDialog("Marcar como incobrable", state.error, state.isSubmitting, "Marcar incobrable", onConfirmar, onCancelar) {
        AppText(
            text = "Esta venta a crédito se marcará como incobrable y saldrá de las cuentas por cobrar. La deuda deja de contarse como recuperable.",
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.bodyMedium
        )
    }
}

/** Reasignar la venta a otro cliente: se busca y elige el cliente y se da el motivo. */
@Composable
fun CambiarClienteVentaDialog(
    state: CambiarClienteDialogState,
    clienteActual: String,
    onQueryChange: (String) -> Unit,
    onSeleccionar: (ClienteSugerenciaUiModel) -> Unit,
    onQuitarCliente: () -> Unit,
    onMotivoChange: (String) -> Unit,
    onGuardar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AccionVentaDialog("Cambiar cliente", state.error, state.isSubmitting, "Guardar", onGuardar, onCancelar, destructiva = false) {
        AppText("Cliente actual: $clienteActual", color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        // With no client chosen, the search is shown. Once a client is picked, the search is
        // replaced by that client's name and a "Quitar" button.
        val elegido = state.seleccionado
        if (elegido == null) {
            // The loading hint is drawn above the search box, and the search box stays visible
            // while it loads.
            if (state.cargandoBusqueda) AppText("Cargando clientes…", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            BuscadorClienteReasignar(state, onQueryChange, onSeleccionar)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Nuevo cliente: ${elegido.nombreCompleto}", Modifier.weight(1f), color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppTextButton(onClick = onQuitarCliente, enabled = !state.isSubmitting) { AppText("Quitar") }
            }
        }
        AppTextField(
            state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo del cambio",
            isError = state.motivoError != null, supportingText = state.motivoError, enabled = !state.isSubmitting,
        )
    }
}

/** Confirmación para descartar un borrador pendiente, con un motivo opcional. */
@Composable
fun DescartarBorradorVentaDialog(
    state: DescartarVentaDialogState,
    onMotivoChange: (String) -> Unit,
    onConfirmarBorrador: () -> Unit,
    onNoDescartar: () -> Unit,
) {
    // Unlike the other reason fields in this file, this one has no error state or supporting text,
    // matching its optional label.
    AccionVentaDialog("Descartar borrador", state.error, state.isSubmitting, "Descartar", onConfirmarBorrador, onNoDescartar, cancelar = "No descartar") {
        AppText("El borrador se eliminará y no se podrá recuperar.", color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium)
        AppTextField(state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo (opcional)", enabled = !state.isSubmitting)
    }
}
