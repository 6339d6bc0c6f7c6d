package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlin.math.abs

/**
 * This is the confirmation dialog body for a purchase payment. esCancelacion switches the texts
 * between settling the full balance and a partial payment. Amounts are in cents and are converted
 * only for display.
 */
@Composable
private fun ConfirmarPagoCompraDialogContent(
    esCancelacion: Boolean,
    ty: Typography,
    cs: ColorScheme,
    bloqueadoAbono: Boolean,
    form: PagoCompraFormState,
    dialog: ConfirmarPagoDialogState,
    proveedor: String,
    saldoCents: Long,
    brutoCents: Long,
    descuentoCents: Long,
    saldoDespues: Long,
    callbacks: CompraPagosCallbacks,
    enviando: Boolean,
) {
    // The height cap, together with weight(1f, fill = false) on the inner column, makes only the
    // content scroll. The button row below stays visible, and short content does not stretch to
    // fill the dialog.
    Column(modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight)) {
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Only the wording changes with esCancelacion here. The amounts come from the caller.
            AppText(if (esCancelacion) "Saldar la compra" else "Registrar abono", style = ty.titleLarge, color = cs.onSurface)

            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(proveedor, style = ty.bodyMedium, color = cs.onSurfaceVariant)
                AppText(
                    formatCurrencyWithSymbol(centavosADecimal(form.montoNetoCents)),
                    style = ty.headlineSmall.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                AppText("Neto a desembolsar", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }

            // Desglose: saldo, bruto, descuento si hay, redondeo si hay, después.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceVariant.copy(alpha = 0.4f))
                    .padding(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                FilaResumenPago("Saldo actual", formatCurrencyWithSymbol(centavosADecimal(saldoCents)))
                FilaResumenPago(
                    if (esCancelacion) "Monto bruto (saldo completo)" else "Monto bruto",
                    formatCurrencyWithSymbol(centavosADecimal(brutoCents)),
                )
                // The discount row appears only for a positive discount and is shown as a
                // subtraction.
                if (descuentoCents > 0L) {
                    FilaResumenPago("Descuento financiero", "- ${formatCurrencyWithSymbol(centavosADecimal(descuentoCents))}")
                }
                // A positive redondeoCents is shown as "en contra" with "+", and a negative one as
                // "a favor" with "−" before its absolute value. For example, −3 shows as −
                // followed by 3 cents formatted. A zero value hides the row.
                if (form.redondeoCents != 0L) {
                    val enContra = form.redondeoCents > 0L
                    FilaResumenPago(
                        if (enContra) "Redondeo en contra" else "Redondeo a favor",
                        (if (enContra) "+" else "−") + formatCurrencyWithSymbol(centavosADecimal(abs(form.redondeoCents))),
                    )
                }
                // Any value at or below zero reads "Compra pagada", so an overpaid or exact result
                // never shows a zero or negative amount.
                FilaResumenPago(
                    "Saldo después",
                    if (saldoDespues <= 0L) "Compra pagada" else formatCurrencyWithSymbol(centavosADecimal(saldoDespues)),
                )
            }

            // Origen del dinero: cada fuente con su monto.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                AppText("Sale de", style = ty.labelMedium, color = cs.onSurfaceVariant)
                form.fuentes.forEach { fuente ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            // Blank source names fall back to a generic label, so the row never
                            // renders empty.
                            AppText(
                                fuente.nombreFuente.ifBlank { "Fuente" },
                                style = ty.bodyMedium,
                                color = cs.onSurface,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            AppText(
                                metodoPagoLabel(fuente.metodoPago),
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                        // A source with no amount is displayed as zero.
                        AppText(
                            formatCurrencyWithSymbol(centavosADecimal(fuente.montoCents ?: 0L)),
                            style = ty.bodyMedium.merge(TNUM),
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            // Abono que deja un saldo mínimo: el botón principal queda bloqueado y solo se
            // confirma con el botón dedicado de este aviso.
            if (bloqueadoAbono) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(cs.tertiaryContainer.copy(alpha = 0.5f))
                        .padding(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        verticalAlignment = Alignment.Top,
                    ) {
                        AppIcon(AppIcons.info, null, Modifier.size(16.dp), cs.onTertiaryContainer)
                        AppText(
                            "Este abono deja solo ${formatCurrencyWithSymbol(centavosADecimal(saldoDespues))} " +
                                "pendientes. Puede ser un error de digitación. Revisa el monto, o vuelve y elige " +
                                "Cancelación si quieres saldar la compra.",
                            style = ty.bodySmall,
                            color = cs.onTertiaryContainer,
                        )
                    }
                    // This has the same enablement as the main button except that it ignores
                    // bloqueadoAbono. Here onConfirmar(true) is the explicit acceptance of the
                    // small remaining balance.
                    AppTextButton(
                        { callbacks.onConfirmar(true) },
                        Modifier.align(Alignment.End),
                        !enviando && form.esValido(),
                    ) {
                        AppText("Registrar abono incompleto de todos modos")
                    }
                }
            }

            // A rounding message and a dialog error can both be shown. They appear last in the
            // scrollable area.
            form.redondeoMensaje?.let {
                AppText(it, style = ty.labelSmall, color = cs.error)
            }
            dialog.error?.let { msg ->
                AppText(msg, style = ty.bodySmall, color = cs.error)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Going back is blocked while sending, so the dialog cannot be left mid-submission.
            AppTextButton(callbacks.onCerrarConfirmar, enabled = !enviando) {
                AppText("Volver")
            }
            // The main button passes false and is disabled while bloqueadoAbono is true, so a
            // payment that leaves a small balance can only go through the warning's own button,
            // which passes true. It is also disabled while a submission is in flight or the form
            // is invalid.
            AppButton(
                onClick = { callbacks.onConfirmar(false) },
                enabled = !enviando && !bloqueadoAbono && form.esValido(),
                content = {
                    if (enviando) {
                        CircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = 2.dp)
                        Spacer(Modifier.size(Dimens.spaceSmall))
                    }
                    AppText(if (esCancelacion) "Confirmar cancelación" else "Confirmar abono")
                },
            )
        }
    }
}
