/*
 * Shows the FEL certification form for one sale and ends by handing a CertificarFelSeleccion to
 * onConfirmar. The receptor fields, the NIT lookup, the email error and the submit status live in
 * CertificarFelUiState and change only through the callbacks. Which lines are chosen, the
 * today's-date option and whether the confirmation dialog is open are local remembered state. The
 * Certificar button only opens the dialog, and only the dialog's confirm button closes it and
 * submits. Every input is disabled while state.isSubmitting is true.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlinx.datetime.LocalDate

/**
 * Certificar [venta] en SAT (FEL): receptor Consumidor Final o por NIT/CUI (con consulta del
 * nombre), correo, las líneas aún sin facturar que se certifican y, si la venta es de otro día, si se
 * certifica con la fecha de [hoy]. Confirmar pide una última confirmación. Textos de
 * ComposableSingletons$CertificarFelPanelKt.
 */
@Composable
fun CertificarFelPanel(
    venta: VentaDetalleResponse,
    state: CertificarFelUiState,
    hoy: LocalDate,
    callbacks: CertificarFelCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // pendientes is recomputed on each recomposition from venta.lineas. Only lines not yet billed
    // are listed, counted or sent.
    val pendientes = venta.lineas.filter { !it.facturado }
    // The selection is keyed by venta.id. It starts with every pending line chosen and starts over
    // when a different sale is shown.
    var elegidas by remember(venta.id) { mutableStateOf(pendientes.map { it.id }.toSet()) }
    // Only the first ten characters are parsed as an ISO date, so the time part of a timestamp is
    // ignored. A null, short or unparsable value yields null, which hides the date in the header
    // and hides the today's-date checkbox.
    val fechaVenta = venta.fechaVenta?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    // Also keyed by venta.id, so the option goes back to false for each new sale.
    var conFechaHoy by remember(venta.id) { mutableStateOf(false) }
    // This state has no key, so it is not reset when venta.id changes.
    var confirmando by remember { mutableStateOf(false) }
    val enabled = !state.isSubmitting
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Certificar en SAT", Modifier.weight(1f), style = ty.titleMedium)
                AppTextActionButton("Volver", callbacks.onBack, enabled = enabled)
            }
            // When fechaVenta is null, the " · date" part is omitted and the number and total
            // stay.
            AppText("Venta #${venta.numeroInterno}${fechaVenta?.let { " · $it" } ?: ""} · ${venta.total.formatCurrencyWithSymbol()}", color = cs.onSurfaceVariant)
            AppText("Receptor", style = ty.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // Each chip's selected state is derived from state.receptorModo. A tap only
                // reports the new mode, and the state decides.
                AppFilterChip(state.receptorModo == FelReceptorModo.CF, { callbacks.onReceptorModo(FelReceptorModo.CF) }, { AppText("Consumidor Final") }, enabled = enabled)
                AppFilterChip(state.receptorModo == FelReceptorModo.NIT, { callbacks.onReceptorModo(FelReceptorModo.NIT) }, { AppText("NIT / CUI") }, enabled = enabled)
            }
            // In Consumidor Final mode the NIT field, the lookup message and the name field are
            // not drawn.
            if (state.receptorModo == FelReceptorModo.NIT) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextField(state.receptorNit, callbacks.onReceptorNit, Modifier.weight(1f), label = "NIT / CUI", enabled = enabled)
                    // The button stays disabled while a lookup is running, so a second one cannot
                    // start until the first one ends.
                    AppOutlinedButton(callbacks.onConsultarNit, enabled = enabled && !state.consultandoNit) {
                        AppText(if (state.consultandoNit) "Consultando…" else "Consultar")
                    }
                }
                state.consultaMensaje?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.bodySmall) }
                AppTextField(state.receptorNombre, callbacks.onReceptorNombre, Modifier.fillMaxWidth(), label = "Nombre del receptor", enabled = enabled)
            }
            // correoError only marks the field and shows the message beneath it. The Certificar
            // button does not check it.
            AppTextField(
                state.receptorCorreo, callbacks.onReceptorCorreo, Modifier.fillMaxWidth(), label = "Correo del receptor (opcional)",
                isError = state.correoError != null, supportingText = state.correoError, enabled = enabled,
            )
            AppText("Productos a certificar", style = ty.labelLarge)
            pendientes.forEach { l ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Checking adds the line id to the set and unchecking removes it. Because it
                    // is a set, repeated taps never duplicate an id.
                    AppCheckbox(l.id in elegidas, { elegidas = if (it) elegidas + l.id else elegidas - l.id }, enabled = enabled)
                    AppText("${l.cantidad} × ${l.nombreProducto}", Modifier.weight(1f))
                    AppText(l.subtotal.formatCurrencyWithSymbol())
                }
            }
            // The checkbox appears only when the sale date is known and is not hoy. conFechaHoy is
            // sent on confirm in either case.
            if (fechaVenta != null && fechaVenta != hoy) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppCheckbox(conFechaHoy, { conFechaHoy = it }, enabled = enabled)
                    AppText("Certificar con la fecha de hoy ($hoy) y no con la de la venta")
                }
            }
            state.errorMessage?.let { AppText(it, color = cs.error) }
            // At least one chosen line is required. The button only opens the confirmation dialog.
            AppButton(onClick = { confirmando = true }, enabled = enabled && elegidas.isNotEmpty()) {
                AppText(if (state.isSubmitting) "Certificando…" else "Certificar")
            }
        }
    }
    if (confirmando) {
        // Dismissing the dialog or pressing Cancelar only closes it. Nothing is sent.
        AppDialog(onDismissRequest = { confirmando = false }) {
            Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Certificar esta venta en SAT?", style = ty.titleLarge)
                // In NIT mode the NIT and the name are joined with " · " even when the name is
                // still empty.
                val receptor = if (state.receptorModo == FelReceptorModo.CF) "Consumidor Final" else "${state.receptorNit} · ${state.receptorNombre}"
                // For example, choosing 2 of 3 pending lines gives "2 de 3 productos".
                AppText("Receptor: $receptor. ${elegidas.size} de ${pendientes.size} productos.", color = cs.onSurfaceVariant)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                    AppTextButton(onClick = { confirmando = false }) { AppText("Cancelar") }
                    // The first argument is true only when every pending line is chosen: 3 of 3
                    // gives true and 2 of 3 gives false. The dialog closes before onConfirmar
                    // runs.
                    AppButton(onClick = {
                        confirmando = false
                        callbacks.onConfirmar(CertificarFelSeleccion(elegidas.size == pendientes.size, elegidas.toList(), conFechaHoy))
                    }) { AppText("Sí, certificar") }
                }
            }
        }
    }
}
