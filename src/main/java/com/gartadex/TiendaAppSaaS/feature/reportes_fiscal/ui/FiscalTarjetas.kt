package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.DECIMAL_CERO
import com.gartadex.TiendaAppSaaS.core.util.formatoMoneda
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/** Cifras en columna con dígitos tabulares. */
val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")

/** Etiqueta de sección de las tarjetas de la pantalla fiscal. */
@Composable
fun SeccionLabelFiscal(
    texto: String,
    modifier: Modifier = Modifier,
) {
    AppText(
        text = texto,
        modifier = modifier.padding(start = Dimens.spaceSmall, top = Dimens.spaceSmall),
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Tax card for the period. Outside the simplified regime it shows the result, its breakdown
 * (debit, purchase credit, optional carried balance) and a bar of how much of the debit is
 * covered.
 */
@Composable
fun ImpuestoCard(state: ReporteFiscalUiState) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // In the simplified regime the sign of impuesto is ignored. No amount, breakdown or bar is
    // shown, only the explanatory text.
    val pequeno = state.esPequenoContribuyente
    val debito = state.resumen.ivaDebito
    val credito = state.resumenCompras.ivaCredito
    val remanente = state.remanenteAnterior
    val impuesto = state.impuesto
    // Un impuesto negativo fuera del régimen simplificado es saldo a favor.
    val aFavor = !pequeno && impuesto != null && impuesto.signum() < 0
    // The remanente is added into the coverage even when it is zero or negative, although its row
    // below appears only when it is positive.
    val cobertura = coberturaCredito(debito = debito, credito = mas(credito, remanente))
    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = cs.surfaceContainerHighest,
    ) {
        Column(modifier = Modifier.padding(Dimens.spaceLarge)) {
            AppText(
                text = "IMPUESTO",
                color = cs.onSurfaceVariant,
                style = ty.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
            if (pequeno) {
                // Régimen simplificado: sin desglose ni barra.
                AppText(
                    text = "Sin declaración de IVA: por el régimen simplificado, el impuesto" +
                        " ya está incluido dentro del precio de los bienes que entrega o el" +
                        " servicio que presta.",
                    modifier = Modifier.padding(top = Dimens.spaceSmall),
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            } else {
                // Importe principal: lo que se paga o el saldo a favor.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceTiny),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label depends only on aFavor, so a zero result is labelled as an amount
                    // to pay.
                    AppText(
                        text = if (aFavor) "Saldo a favor" else "Debe ingresar",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurface,
                        style = ty.titleMedium,
                    )
                    // A null tax shows as zero, so the card never renders an empty amount. With a
                    // null or zero tax, aFavor is false and the label reads "Debe ingresar".
                    AppText(
                        text = (impuesto ?: DECIMAL_CERO).formatoMoneda(),
                        color = cs.onSurface,
                        style = ty.titleLarge.merge(TNUM_FISCAL),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceMedium),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(
                        text = "IVA generado (débito)",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.bodyMedium,
                    )
                    AppText(
                        text = debito.formatoMoneda(),
                        color = cs.onSurface,
                        style = ty.bodyMedium.merge(TNUM_FISCAL),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceTiny),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(
                        text = "IVA en facturas compra",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.bodyMedium,
                    )
                    // The minus sign is text only. The credit keeps its own sign, and this row
                    // does not perform any subtraction.
                    AppText(
                        text = "- ${credito.formatoMoneda()}",
                        color = cs.onSurface,
                        style = ty.bodyMedium.merge(TNUM_FISCAL),
                    )
                }
                // A zero or negative carried balance is not listed, which keeps the breakdown to
                // the lines that reduce the debit.
                if (remanente.signum() > 0) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceTiny),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(
                            text = "IVA a favor de periodos anteriores",
                            modifier = Modifier.weight(1f),
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                        AppText(
                            text = "- ${remanente.formatoMoneda()}",
                            color = cs.onSurface,
                            style = ty.bodyMedium.merge(TNUM_FISCAL),
                        )
                    }
                }
                // Barra: cuánto del débito lo cubren compras y remanente.
                LinearProgressIndicator(
                    progress = { cobertura },
                    modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceMedium)
                        .semantics {
                            // The fraction is scaled and truncated, not rounded. For example, a
                            // coverage of 0.456 is announced as "45 %".
                            contentDescription =
                                "Cobertura del impuesto: ${(cobertura * 100).toInt()} %"
                        },
                    color = if (aFavor) cs.secondary else cs.primary,
                    trackColor = cs.surfaceContainer,
                    strokeCap = StrokeCap.Round,
                )
                // Crédito de compras que excede el débito del mes.
                if (state.excedenteCreditoMes.signum() > 0) {
                    // Shown only when the month's purchase credit exceeds its debit. The amount is
                    // the excess that carries forward.
                    AppText(
                        text = "De las compras del mes, por ${state.excedenteCreditoMes.formatoMoneda()} no hay débito con que cobrarlas: pasan al IVA a favor del próximo periodo.",
                        modifier = Modifier.padding(top = Dimens.spaceTiny),
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
                // This note and the secondary bar colour share the aFavor condition, so they
                // always appear together.
                if (aFavor) {
                    AppText(
                        text = "Sin débito este mes:" +
                            " el resultado arrastra como saldo a favor para el próximo periodo.",
                        modifier = Modifier.padding(top = Dimens.spaceTiny),
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Deadline line under the period. The text and its colour are chosen together as a pair, so the
 * icon and label always share one tint.
 */
@Composable
private fun LineaPlazo(periodo: PeriodoFiscal, hoy: LocalDate) {
    val cs = AppTheme.colorScheme
    val (texto, color) =
        when (val plazo = periodo.plazoDeclaracion) {
            // Sin plazo propio: solo la referencia de declaración mensual.
            null -> "Referencia: el IVA se declara por mes" to cs.onSurfaceVariant

            // Con plazo: mes en curso, plazo aún abierto (resaltado) o plazo vencido.
            else ->
                when {
                    // The current-month check must stay ahead of the deadline comparison.
                    // Otherwise a running month whose deadline has not passed would get the
                    // warning colour meant for closed months.
                    periodo.esActual(hoy) ->
                        "Mes en curso: se declara hasta el ${PeriodoFiscal.fechaPlazo(plazo)}" to
                            cs.onSurfaceVariant
                    // The comparison is inclusive, so the deadline day itself is still
                    // highlighted. From the next day on, the line falls to the neutral "was due"
                    // text.
                    hoy <= plazo ->
                        "Mes cerrado: plazo para declarar hasta el ${PeriodoFiscal.fechaPlazo(plazo)}" to
                            cs.warningAccent
                    else ->
                        "Mes cerrado: su plazo de declaración fue el ${PeriodoFiscal.fechaPlazo(plazo)}" to
                            cs.onSurfaceVariant
                }
        }

    Row(
        modifier = Modifier.padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon is decorative, because the text beside it carries the full meaning for
        // accessibility.
        AppIcon(
            icon = AppIcons.calendarToday,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = color,
        )
        AppText(
            text = texto,
            color = color,
            style = AppTheme.typography.labelMedium,
        )
    }
}
