/*
 * Renders the gastos dialogs and the gasto detail view in Compose. Every dialog only reads the
 * state it is given and reports user actions through callbacks, so the caller owns all state. The
 * only exception is the search text in the account selector. GastoDetalleContent shows the detail
 * from GastosUiState and opens AnularGastoDialog whenever uiState.anular is set. GastoDetallePanel
 * collects the view model's uiState and feeds that same content with edit and anular turned off.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Selector de cuenta contable: clasificaciones con sus cuentas; con [clasificacionBloqueada] sólo esa. */
@Composable
fun CuentaContableSelectorDialog(
    clasificaciones: List<ClasificacionCuentasGastoResponse>,
    isLoading: Boolean,
    error: String?,
    cuentaSeleccionadaId: Int?,
    clasificacionBloqueada: ClasificacionCuentasGastoResponse?,
    onReintentar: () -> Unit,
    onSeleccionar: (Short, String, Int, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The search text is local remembered state, so it starts empty each time the dialog enters
    // composition and is lost when the dialog closes.
    var query by remember { mutableStateOf("") }
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = onDismiss, maxWidth = 480.dp) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(clasificacionBloqueada?.clasificacionNombre ?: "Cuenta contable", style = AppTheme.typography.titleMedium)
            AppTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = "Buscar cuenta")
            // Loading and error are checked independently, so the progress bar, the error with its
            // retry button and the account list can all show at once.
            if (isLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            error?.let { AppText(it, color = cs.error); AppTextActionButton("Reintentar", onReintentar) }
            // The list is capped at 420 dp and scrolls inside that height, so a long chart of
            // accounts cannot push the actions off the dialog.
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                (clasificacionBloqueada?.let { listOf(it) } ?: clasificaciones).forEach { c ->
                    val cuentas = c.cuentas.filter { query.isBlank() || it.nombre.contains(query.trim(), true) || it.codigo.contains(query.trim()) }
                    // A blank query keeps every account. Otherwise the trimmed query matches the
                    // name ignoring case, or the codigo with case kept; for example, " 61 "
                    // matches codigo "6101". A classification heading is drawn only when at least
                    // one of its accounts matches, so classifications with no matches disappear.
                    // When clasificacionBloqueada is set, only that classification is iterated.
                    if (cuentas.isNotEmpty()) AppText(c.clasificacionNombre, style = AppTheme.typography.labelLarge, color = cs.onSurfaceVariant)
                    // The current choice is only highlighted by id. A click reports classification
                    // id, classification name, account id and account name, in that order, and
                    // does not close the dialog itself.
                    cuentas.forEach { cuenta ->
                        AppText(
                            "${cuenta.codigo}  ${cuenta.nombre}",
                            Modifier.fillMaxWidth().clickable { onSeleccionar(c.clasificacionId, c.clasificacionNombre, cuenta.id, cuenta.nombre) }.padding(Dimens.spaceSmall),
                            color = if (cuenta.id == cuentaSeleccionadaId) cs.primary else cs.onSurface,
                        )
                    }
                }
            }
            // Both actions call onDismiss, so this dialog offers no separate confirm step.
            AppDialogActions("Cerrar", onDismiss, "Cancelar", onDismiss)
        }
    }
}

/** Resumen del gasto antes de registrarlo. */
@Composable
fun ConfirmarGastoDialog(form: GastoFormState, isSubmitting: Boolean, onConfirmarRegistro: () -> Unit, onCerrar: () -> Unit) {
    // Outside taps and back are ignored while isSubmitting, so the summary stays up until the
    // request finishes.
    AppDialog(onDismissRequest = { if (!isSubmitting) onCerrar() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("¿Registrar este gasto?", style = AppTheme.typography.titleMedium)
            AppKeyValueRow("Descripción", form.descripcion)
            AppKeyValueRow("Cuenta", form.cuentaContableNombre)
            AppKeyValueRow("Fecha", form.fechaGasto)
            // Each payment and the total are cents formatted with formatoCentavos and prefixed
            // with "Q". The total is taken from form.totalCents and is not summed from the payment
            // rows shown here.
            form.pagos.forEach { AppKeyValueRow(it.fuenteDineroNombre, "Q ${formatoCentavos(it.montoCents)}") }
            AppKeyValueRow("Total", "Q ${formatoCentavos(form.totalCents)}")
            // Confirm is disabled and relabelled while submitting, which blocks a second
            // registration from repeated taps.
            AppDialogActions(if (isSubmitting) "Registrando…" else "Registrar", onConfirmarRegistro, "Cancelar", onCerrar, confirmEnabled = !isSubmitting)
        }
    }
}

/** Pide el motivo de la anulación. */
@Composable
fun AnularGastoDialog(state: AnularGastoDialogState, submitting: Boolean, onMotivoChange: (String) -> Unit, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Dismissal is blocked during submission, just as in the confirm dialog.
    AppDialog(onDismissRequest = { if (!submitting) onDismiss() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Anular gasto", style = AppTheme.typography.titleMedium)
            // The field shows its error state only when motivoError is non-null. It is also
            // disabled while submitting, so the motivo cannot change mid-request.
            AppTextField(state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo *", isError = state.motivoError != null,
                supportingText = state.motivoError, enabled = !submitting, singleLine = false)
            // The general request error is shown apart from the field-level motivo error.
            state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            AppDialogActions(if (submitting) "Anulando…" else "Anular", onConfirm, "Cancelar", onDismiss, confirmEnabled = !submitting)
        }
    }
}

/** Detalle del gasto seleccionado, con editar y anular según permisos. */
@Composable
fun GastoDetalleContent(uiState: GastosUiState, callbacks: GastoDetalleCallbacks, permisos: PermisosDetalleGasto, modifier: Modifier = Modifier) {
    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title falls back to "Gasto" while detalle is still null.
                AppText(uiState.detalle?.codigo ?: "Gasto", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Recargar", callbacks.onRecargar)
                AppTextActionButton("Cerrar", callbacks.onCerrar)
            }
            // Progress and error are shown regardless of detalle, so a previously loaded detail
            // can stay visible during a reload.
            if (uiState.isDetalleLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            uiState.errorDetalle?.let { AppText(it, color = AppTheme.colorScheme.error) }
            uiState.detalle?.let { d ->
                AppKeyValueRow("Estado", EstadoGasto.from(d.estado).label)
                AppKeyValueRow("Fecha", d.fechaGasto)
                AppKeyValueRow("Descripción", d.descripcion)
                AppKeyValueRow("Cuenta", "${d.categoriaNombre} › ${d.cuentaContableNombre}")
                d.proveedorDescripcion?.let { AppKeyValueRow("Proveedor", it) }
                d.referenciaExterna?.let { AppKeyValueRow("Referencia", it) }
                d.observacion?.let { AppKeyValueRow("Observación", it) }
                // Detail amounts use formatCurrencyWithSymbol on the response values, unlike the
                // cent-based "Q" formatting in ConfirmarGastoDialog.
                AppKeyValueRow("Monto", d.montoTotal.formatCurrencyWithSymbol())
                d.pagosSeguros.forEach { AppKeyValueRow("${it.nombreFuenteDinero} · ${it.metodoPago}", it.monto.formatCurrencyWithSymbol()) }
                d.productosSeguros.forEach { AppKeyValueRow(it.nombreProducto, textoCantidadProducto(it)) }
                d.motivoAnulacion?.let { AppKeyValueRow("Motivo de anulación", it) }
                AppKeyValueRow("Registrado por", d.nombreRegistradoPor)
                // Only a REGISTRADO gasto counts as active. An ANULADO gasto therefore never shows
                // Editar or Anular, even when permission is granted.
                val activo = EstadoGasto.from(d.estado) == EstadoGasto.REGISTRADO
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // Each button needs both its permission flag and the active state.
                    if (permisos.editar && activo) AppOutlinedButton(callbacks.onEditar) { AppText("Editar") }
                    if (permisos.anular && activo) AppButton(callbacks.onAnular, text = "Anular", destructive = true)
                }
            }
        }
    }
    // The dialog sits outside the card and depends only on uiState.anular, so it appears even if
    // detalle is null. Its submitting flag comes from the dialog state itself.
    uiState.anular?.let {
        AnularGastoDialog(it, it.isSubmitting, callbacks.onMotivoAnulacion, callbacks.onCerrarAnular, callbacks.onConfirmarAnulacion)
    }
}

/** Detalle de solo lectura del gasto seleccionado en [GastosViewModel] (resumen de caja, panel financiero). */
@Composable
fun GastoDetallePanel(gastos: GastosViewModel, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    // collectAsState recomposes the panel on every uiState emission from the view model.
    val state by gastos.uiState.collectAsState()
    // Both permissions are false here, so the edit and anular buttons never appear. Recargar calls
    // refreshDetalle on the same view model.
    GastoDetalleContent(state, GastoDetalleCallbacks(onCerrar = onCerrar, onRecargar = gastos::refreshDetalle), PermisosDetalleGasto(editar = false, anular = false), modifier)
}
