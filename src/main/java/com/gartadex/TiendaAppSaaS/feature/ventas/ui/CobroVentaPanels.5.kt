package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Payment-collection panel of a sale: balance summary, payment-type chips,
// cash source, amounts, errors and the action buttons.
@Composable
fun AbonoPanel(
    detalle: VentaDetalleResponse,
    form: AbonoFormUi,
    fuentesCobro: List<FuenteCobroItemResponse>,
    isCargandoFuentes: Boolean,
    callbacks: AbonoCallbacks,
    modifier: Modifier = Modifier,
    puedeImprimir: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A sale without payment data is treated as having a zero pending balance.
    val saldo = detalle.pago?.saldoPendiente ?: Decimal.ZERO
    val enabled = !form.isSubmitting
    // Keyed on the source list, so the set of usable types is rebuilt only when a new list
    // arrives, not on every recomposition.
    val tiposConFuenteCobro = remember(fuentesCobro) { tiposConFuente(fuentesCobro) }

    // Change is shown only for cash and only when both amounts are set. It is received minus
    // amount in cents, kept only when positive: 50000 received against 42550 gives 7450 cents,
    // shown as 74.50. Equal or short payments give null, which shows the zero placeholder.
    val cambio: Decimal? = if (form.tipoPago == TipoPagoVenta.EFECTIVO && form.montoRecibidoCents != null && form.montoCents != null) { val diferencia = form.montoRecibidoCents - form.montoCents; if (diferencia > 0L) centavosADecimal(diferencia) else null } else null
    // Remembered so the same requester stays attached to the amount field across recompositions.
    val montoFoco = remember { FocusRequester() }
    // Focus the amount field unless the whole balance is being settled.
    LaunchedEffect(Unit) { if (!form.esSaldar) runCatching { montoFoco.requestFocus() } }

    Column(modifier = modifier) {

        // Any phase other than NINGUNA means the abono is already recorded. The header action then
        // finishes the receipt flow instead of going back, and stays usable even while a submit is
        // in flight.
        val registrado = form.comprobanteFase != ComprobanteFase.NINGUNA
        EncabezadoFlujo(
            if (form.esSaldar) "Saldar factura" else "Registrar abono",
            null,
            if (registrado) callbacks.onListoComprobante else callbacks.onBack,
            enabled || registrado,
        )

        // The form scrolls inside the remaining height, so the action area below it stays visible
        // at the bottom.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {

            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(cs.secondaryContainer)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(AppIcons.AccountBalanceWallet, null, Modifier.size(Dimens.iconSize), cs.onSecondaryContainer)
                Column {
                    // The label changes with the mode, but both modes show the same pending
                    // balance.
                    AppText(if (form.esSaldar) "Saldo a saldar" else "Saldo pendiente", style = ty.labelSmall, color = cs.onSecondaryContainer.copy(alpha = 0.7f))
                    AppText(formatCurrencyWithSymbol(saldo), style = ty.titleMedium.merge(TNUM), color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold)
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Tipo de pago", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    TipoPagoVenta.entries.forEach { tipo ->
                        val habilitado = isCargandoFuentes || tipo in tiposConFuenteCobro
                        // A chip needs both an idle form and a usable payment type to be enabled.
                        AppFilterChip(selected = form.tipoPago == tipo, onClick = { callbacks.onTipoPago(tipo) }, label = { abonoPanelTipoLabel(tipo) }, enabled = enabled && habilitado, modifier = Modifier.weight(1f))
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText("Fuente de dinero", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                if (isCargandoFuentes) {
                    Box(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(Modifier.size(Dimens.progressSize), strokeWidth = Dimens.progressStroke)
                    }
                } else {
                    val fuente = form.fuenteSeleccionada
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.surfaceContainer)
                                .appHover(enabled = enabled)
                                .desktopPointer(enabled)
                                .clickable(enabled = enabled, onClick = callbacks.onAbrirSelectorFuente)
                                .padding(horizontal = 14.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(
                            AppIcons.AccountBalanceWallet, null,
                            Modifier.size(Dimens.iconSize),
                            if (fuente != null) cs.primary else cs.onSurfaceVariant,
                        )
                        Column(modifier = Modifier.weight(1f)) {
                            if (fuente != null) {
                                AppText(fuente.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                                // The cashier line appears only for an operating cash box that has
                                // a cashier name.
                                if (fuente.esCajaOperativa && fuente.cajeroNombre != null) {
                                    AppText("Cajero: ${fuente.cajeroNombre}", style = ty.labelSmall, color = cs.onSurfaceVariant)
                                }
                            } else {
                                AppText("Seleccionar fuente de dinero", style = ty.bodyMedium, color = cs.onSurfaceVariant)
                            }
                        }
                        AppIcon(AppIcons.ChevronRight, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
                    }
                    // A source error is shown only after loading finishes, under the selector it
                    // refers to.
                    form.fuenteError?.let { msg ->
                        AppText(msg, style = ty.labelSmall, color = cs.error, modifier = Modifier.padding(start = Dimens.spaceSmall))
                    }
                }
            }

            AppMoneyField(
                value = form.montoCents,
                onValueChange = callbacks.onMontoCents,
                label = if (form.esSaldar) "Total a pagar" else "Monto a abonar",
                modifier = Modifier.fillMaxWidth().focusRequester(montoFoco),
                enabled = enabled,
                readOnly = form.esSaldar,
                isError = form.montoError != null,
                errorMessage = form.montoError,
            )

            // The full-balance hint applies only in abono mode, and only to a positive amount
            // whose cents equal the pending balance converted with aCentavos. It is hidden while
            // the amount has its own error, so the two messages never show together.
            val cubreSaldo = !form.esSaldar && form.montoCents != null && form.montoCents > 0L && form.montoCents == aCentavos(saldo)
            if (cubreSaldo && form.montoError == null) {
                AppText("Este monto cubre el saldo completo. La factura quedará saldada.", style = ty.labelSmall, color = cs.primary, modifier = Modifier.padding(start = Dimens.spaceSmall))
            }

            if (form.tipoPago == TipoPagoVenta.EFECTIVO) {
                // Clearing this field sets it to null rather than zero, which hides the change
                // again.
                AppMoneyField(
                    value = form.montoRecibidoCents,
                    onValueChange = callbacks.onMontoRecibidoCents,
                    label = "Efectivo recibido (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    clearBehavior = ClearBehavior.SET_NULL,
                )
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.large)
                            .background(cs.surfaceContainer)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(AppIcons.Payments, null, Modifier.size(Dimens.iconSize), cs.onSurfaceVariant)
                    AppText("Cambio", modifier = Modifier.weight(1f), style = ty.bodyMedium, color = cs.onSurfaceVariant)
                    // With no positive change, the literal zero placeholder is shown instead of a
                    // formatted value.
                    AppText(cambio?.let { formatCurrencyWithSymbol(it) } ?: "Q  0.00", style = ty.bodyMedium.merge(TNUM), color = cs.onSurface, fontWeight = FontWeight.Bold)
                }
            } else {
                AppTextField(
                    value = form.referencia,
                    onValueChange = callbacks.onReferencia,
                    label = if (form.tipoPago == TipoPagoVenta.TARJETA) "Voucher (opcional)" else "Referencia bancaria (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                )
            }

        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The bottom area shows exactly one state, checked in this order: submit error,
            // receipt error, printing, then the normal confirm button. The submit error is hidden
            // while submitting, so a retry replaces it with the progress label.
            if (form.error != null && !form.isSubmitting) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AppIcons.ErrorOutline, null, Modifier.size(Dimens.smallIconSize), cs.error)
                    AppText(form.error, style = ty.bodySmall, color = cs.error)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    AppOutlinedButton(onClick = callbacks.onCancelarTrasError, modifier = Modifier.weight(1f)) { Text("Cancelar") }
                    // Retrying a failed submit runs the same confirm action again.
                    AppButton(onClick = callbacks.onConfirmar, modifier = Modifier.weight(1f)) { Text("Reintentar") }
                }

            } else if (form.comprobanteFase == ComprobanteFase.ERROR) {
                // Here the payment is already stored and only printing failed. Retry therefore
                // targets the receipt, and "Listo" closes without printing.
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                        AppIcon(AppIcons.ErrorOutline, null, Modifier.size(Dimens.smallIconSize), cs.warningAccent)
                        AppText("Abono registrado. No se pudo imprimir el comprobante.", style = ty.bodyMedium, color = cs.warningAccent, fontWeight = FontWeight.SemiBold)
                    }

                    form.comprobanteError?.let { error ->
                        AppText(error.mensaje, style = ty.bodySmall, color = cs.onSurface)
                        error.tipoConexion?.let { AppText("Conexión: $it", style = ty.labelMedium, color = cs.onSurfaceVariant, fontWeight = FontWeight.SemiBold) }

                    }

                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    AppOutlinedButton(onClick = callbacks.onListoComprobante, modifier = Modifier.weight(1f)) { Text("Listo") }
                    AppButton(onClick = callbacks.onReintentarComprobante, modifier = Modifier.weight(1f)) { Text("Reintentar comprobante") }
                }

            } else if (form.comprobanteFase == ComprobanteFase.IMPRIMIENDO) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppCircularProgressIndicator(Modifier.size(Dimens.smallIconSize), strokeWidth = Dimens.progressStroke)
                    AppText("Imprimiendo comprobante…", style = ty.bodyMedium, color = cs.onSurface)
                }
                // While printing, "Listo" lets the user leave without waiting for the printer.
                AppOutlinedButton(onClick = callbacks.onListoComprobante, modifier = Modifier.fillMaxWidth()) { Text("Listo") }

            } else {
                // The print option appears only when printing is allowed. Tapping the whole row
                // flips the current value through the same callback the checkbox uses.
                if (puedeImprimir) {
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.medium)
                                .appHover(enabled = enabled)
                                .desktopPointer(enabled)
                                .clickable(enabled = enabled) { callbacks.onImprimirComprobante(!form.imprimirComprobante) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppCheckbox(
                            checked = form.imprimirComprobante,
                            onCheckedChange = callbacks.onImprimirComprobante,
                            enabled = enabled,
                        )
                        AppText(
                            "Imprimir comprobante",
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                        )
                    }
                }
                AppButton(
                    onClick = callbacks.onConfirmar,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                ) { abonoPanelConfirmContent(form, cs, this) }
            }

        }

    }

    // The selector dialog sits outside the column and is given only the sources that paraTipo
    // returns for the selected payment type.
    if (form.mostrarSelectorFuente) {
        FuenteSelectorAbonoDialog(
            paraTipo(fuentesCobro, form.tipoPago),
            isCargandoFuentes,
            form.fuenteSeleccionada,
            callbacks.onSeleccionarFuente,
            callbacks.onCerrarSelectorFuente,
        )
    }

}

@Composable
private fun abonoPanelTipoLabel(tipo: TipoPagoVenta) {
    when (tipo) { TipoPagoVenta.EFECTIVO -> { AppIcon(AppIcons.Payments, null, Modifier.size(Dimens.smallIconSize)); Text("  Efectivo") }; TipoPagoVenta.TARJETA -> { AppIcon(AppIcons.CreditCard, null, Modifier.size(Dimens.smallIconSize)); Text("  Tarjeta") }; TipoPagoVenta.TRANSFERENCIA -> { AppIcon(AppIcons.AccountBalance, null, Modifier.size(Dimens.smallIconSize)); Text("  Transf.") } }
}

@Composable
private fun abonoPanelConfirmContent(form: AbonoFormUi, cs: ColorScheme, scope: RowScope) {
    when {
        // This branch must stay ahead of the plain isSubmitting branch. Otherwise the
        // printer-authorising label would never be shown.
        form.isSubmitting && form.comprobanteFase == ComprobanteFase.AUTORIZANDO -> {
            AppCircularProgressIndicator(Modifier.size(Dimens.iconSize), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(10.dp))
            AppText("Autorizando impresora…", style = AppTheme.typography.labelLarge, color = cs.onPrimary)
        }

        form.isSubmitting -> {
            AppCircularProgressIndicator(Modifier.size(Dimens.progressSize), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(10.dp))
            AppText("Registrando…", style = AppTheme.typography.labelLarge, color = cs.onPrimary)
        }

        else -> {
            AppIcon(AppIcons.Check, null, Modifier.size(Dimens.iconSize), cs.onPrimary)
            Spacer(Modifier.width(8.dp))
            AppText(if (form.esSaldar) "Confirmar pago" else "Registrar abono", style = AppTheme.typography.labelLarge.merge(TNUM), color = cs.onPrimary)
        }

    }
}
