/*
 * Jetpack Compose pieces of the fiscal report screen that turn already computed figures into
 * cards, notices and controls. ImpuestoCard reads the sales debit, purchase credit, carried-over
 * balance and tax from ReporteFiscalUiState. It passes the debit, and the credit plus carry-over,
 * to coberturaCredito to size its progress bar. The sales and purchases cards share MetricaCard
 * through an overload with English argument names. The purchases card can embed AvisoSinCredito,
 * binding a purchase-credit filter into its callback. No state is shared between composables
 * beyond remembered interaction sources and the selector's menu flag. User actions leave only
 * through the callbacks, and several rows and notices drop their click handling when their
 * callback is null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.DECIMAL_CERO
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoMoneda
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.absoluto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlinx.datetime.LocalDate


/** Etiqueta de sección de las tarjetas de la pantalla fiscal. */
@Composable
fun SeccionLabelFiscal(
    texto: String,
    modifier: Modifier = Modifier,
) {
    // The start and top padding are added after the caller's modifier, so any size or padding
    // passed in applies outside this inner offset.
    AppText(
        text = texto,
        modifier = modifier.padding(start = Dimens.spaceSmall, top = Dimens.spaceSmall),
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Tax summary card for the selected period. In the simplified regime it shows only an explanatory
 * text. Otherwise it lists the amount to pay or the balance in favour, the sales debit and the
 * purchase credit. It adds the carry-over from earlier periods when that is positive, then a
 * coverage bar and up to two footnotes.
 */
@Composable
fun ImpuestoCard(state: ReporteFiscalUiState) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val pequeno = state.esPequenoContribuyente
    // The debit comes from the sales summary and the credit from the purchases summary. The card
    // never recomputes the tax from these rows; it displays the impuesto value that state already
    // holds.
    val debito = state.resumen.ivaDebito
    val credito = state.resumenCompras.ivaCredito
    val remanente = state.remanenteAnterior
    val impuesto = state.impuesto
    // Un impuesto negativo fuera del régimen simplificado es saldo a favor.
    val aFavor = !pequeno && impuesto != null && impuesto.signum() < 0
    // Credit and carry-over are added with mas before dividing, so the bar measures how much of
    // the debit both cover together. For example, debit 1000, credit 600 and carry-over 200 give
    // 0.8.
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
                    // A null or zero tax leaves aFavor false, so in those cases the row reads
                    // "Debe ingresar".
                    AppText(
                        text = if (aFavor) "Saldo a favor" else "Debe ingresar",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurface,
                        style = ty.titleMedium,
                    )
                    // A null tax is shown as zero. A negative tax is passed to formatoMoneda with
                    // its sign, whereas the closing notice shows it through absoluto.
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
                    // The credit is printed with a leading "- " so it reads as a deduction from
                    // the debit above; the value itself is not negated.
                    AppText(
                        text = "- ${credito.formatoMoneda()}",
                        color = cs.onSurface,
                        style = ty.bodyMedium.merge(TNUM_FISCAL),
                    )
                }
                // Only a strictly positive carry-over adds this row. A zero or negative value
                // hides it but is still summed into the coverage above.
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
                            // The spoken percentage truncates with toInt, so a coverage of 0.666
                            // is announced as 66 %.
                            contentDescription =
                                "Cobertura del impuesto: ${(cobertura * 100).toInt()} %"
                        },
                    color = if (aFavor) cs.secondary else cs.primary,
                    trackColor = cs.surfaceContainer,
                    strokeCap = StrokeCap.Round,
                )
                // Crédito de compras que excede el débito del mes.
                if (state.excedenteCreditoMes.signum() > 0) {
                    // excedenteCreditoMes is read from state rather than derived here from debit
                    // and credit. The note appears only when that value is strictly positive.
                    AppText(
                        text = "De las compras del mes, por ${state.excedenteCreditoMes.formatoMoneda()} no hay débito con que cobrarlas: pasan al IVA a favor del próximo periodo.",
                        modifier = Modifier.padding(top = Dimens.spaceTiny),
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
                // This note can appear together with the excess-credit note above, because each
                // has its own independent condition.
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
 * Deadline line: a calendar icon whose tint matches the text. The checks run in order: current
 * period first, then deadline not yet passed, then deadline passed. So a current month never gets
 * the warning tint, even before its deadline. Because the comparison is hoy <= plazo, a closed
 * month stays highlighted through the deadline day itself.
 */
@Composable
private fun LineaPlazo(periodo: PeriodoFiscal, hoy: LocalDate) {
    val cs = AppTheme.colorScheme
    // Each branch yields a text and color pair, destructured here so the icon and the text share
    // the same tint.
    val (texto, color) =
        when (val plazo = periodo.plazoDeclaracion) {
            // Sin plazo propio: solo la referencia de declaración mensual.
            null -> "Referencia: el IVA se declara por mes" to cs.onSurfaceVariant

            // Con plazo: mes en curso, plazo aún abierto (resaltado) o plazo vencido.
            else ->
                when {
                    periodo.esActual(hoy) ->
                        "Mes en curso: se declara hasta el ${PeriodoFiscal.fechaPlazo(plazo)}" to
                            cs.onSurfaceVariant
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

// Card announcing the closing of the previous fiscal month, its tax amount and its due date.
@Composable
internal fun AvisoCierreMes(
    state: ReporteFiscalUiState,
    impuestoDe: (CierreMesFiscal) -> Decimal?,
    onVer: (PeriodoFiscal) -> Unit,
) {
    // Sin historial de cierres, todavia no hay aviso que mostrar.
    val cierre = state.cierreAnterior ?: return
    // Si el mes vigente es ya ese que se acaba de cerrar, no hay aviso: el usuario esta en el.
    if (state.periodo == cierre.periodo) return

    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // impuestoDe is supplied by the caller, so this card does not compute the closed month's tax
    // itself. A null result removes the detail line.
    val impuesto = impuestoDe(cierre)
    // The regime is read from the closed month's own sales summary, not from the current state, so
    // the wording can differ from the regime of the period on screen.
    val pequeno = cierre.ventas.afiliacion == AfiliacionIva.PEQUENO_CONTRIBUYENTE

    // The branches are ordered. A null tax hides the line. The small-contributor case is checked
    // before the sign, so it never reads as a balance in favour. A negative value goes through
    // absoluto, so -350 displays as 350 with the "IVA a favor" wording.
    val detalle = when {
        impuesto == null -> null
        pequeno -> "Impuesto estimado (5%) ${impuesto.formatCurrencyWithSymbol()}"
        impuesto.signum() < 0 ->
            "IVA a favor ${impuesto.absoluto().formatCurrencyWithSymbol()}, pasa al mes siguiente"
        else -> "IVA estimado a pagar ${impuesto.formatCurrencyWithSymbol()}"
    }
    // One remembered interaction source is shared by appHover and clickable, so hover styling
    // follows the same pointer events that drive the click. Indication is null, so no ripple is
    // drawn.
    val fuente = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer)
            .appHover(true, fuente)
            .clickable(interactionSource = fuente, indication = null, role = Role.Button) {
                // Passes the closed period rather than the current one, letting the caller switch
                // the report to that month.
                onVer(cierre.periodo)
            }
            .padding(horizontal = 14.dp, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            AppIcons.eventAvailable,
            null,
            modifier = Modifier.size(22.dp),
            tint = cs.onSecondaryContainer,
        )
        // The text column takes the remaining width, which keeps "Ver" and the chevron at the end
        // of the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = "${cierre.periodo.etiqueta(state.hoy)} cerró",
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSecondaryContainer,
            )
            if (detalle != null) {
                AppText(
                    text = detalle,
                    style = ty.bodySmall,
                    color = cs.onSecondaryContainer,
                )
            }
            // Fecha limite para declarar el periodo cerrado, si la hay.
            cierre.periodo.plazoDeclaracion?.let { plazo ->
                AppText(
                    text = "Plazo para declarar hasta el ${PeriodoFiscal.fechaPlazo(plazo)}",
                    style = ty.bodySmall,
                    color = cs.onSecondaryContainer.copy(alpha = 0.8f),
                )
            }
        }
        AppText(
            text = "Ver",
            style = ty.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSecondaryContainer,
        )
        AppIcon(AppIcons.chevronRight, null, tint = cs.onSecondaryContainer)
    }
}

// Share of the debit covered by the credit, clamped to [0, 1].
private fun coberturaCredito(debito: Decimal, credito: Decimal): Float {
    // With no positive debit there is nothing to cover. Any positive credit counts as full
    // coverage (1); otherwise the bar is empty (0). This also avoids a division by zero.
    if (debito.signum() <= 0) return if (credito.signum() > 0) 1f else 0f
    // Both values go through their string form into Double. A string that does not parse yields 0
    // instead of an exception, and the Double is used only to size a bar.
    val d = debito.toString().toDoubleOrNull() ?: return 0f
    val c = credito.toString().toDoubleOrNull() ?: return 0f
    // Credit above the debit is clamped. Debit 1200 with credit 1500 gives 1.25 and then 1; debit
    // 1200 with credit 900 gives 0.75; a negative credit ends at 0.
    return (c / d).toFloat().coerceIn(0f, 1f)
}

/**
 * Animated coverage bar: a 12 dp track in translucent primary, with a green fill whose width
 * fraction follows the animated value.
 */
@Composable
private fun BarraCobertura(fraccion: Float) {
    val cs = AppTheme.colorScheme
    // The animation starts at 0 when the bar enters composition, so the first display grows from
    // empty to the target.
    val anim = remember { Animatable(0f) }
    // Keyed on fraccion, the effect restarts whenever the target changes and animates from the
    // current value over 650 ms. It expects a value in 0..1, such as coberturaCredito returns.
    LaunchedEffect(fraccion) { anim.animateTo(fraccion, tween(650, easing = FastOutSlowInEasing)) }
    Box(
        modifier = Modifier.fillMaxWidth().height(12.dp).clip(AppTheme.shapes.small)
            .background(cs.primary.copy(alpha = 0.22f)),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(anim.value).fillMaxHeight().clip(AppTheme.shapes.small)
                .background(cs.successGreen),
        )
    }
}

/**
 * Statistic row: a small color bar, a label taking the remaining width, and a single-line value
 * that never wraps. grande makes the bar 16 dp tall instead of 12. bold switches the label to
 * onSurface and the value to titleMedium.
 */
@Composable
private fun FilaStat(
    label: String,
    valor: String,
    color: Color,
    bold: Boolean = false,
    grande: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(width = 4.dp, height = if (grande) 16.dp else 12.dp)
                .clip(AppTheme.shapes.small)
                .background(color),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            style = AppTheme.typography.bodySmall,
            color = if (bold) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = valor,
            style = if (bold) AppTheme.typography.titleMedium else AppTheme.typography.numericLabel,
            maxLines = 1,
            softWrap = false,
            color = color,
        )
    }
}

/**
 * Leyenda de IVA: punto de color `9×9` + rótulo (labelMedium, onSurfaceVariant)
 * y, debajo, el valor (titleMedium SemiBold, una línea con elipsis, con `tnum`).
 * `modifier` lo aporta el llamador.
 */
@Composable
fun LeyendaIva(
    color: Color,
    rotulo: String,
    valor: String,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                Modifier.size(9.dp).clip(AppTheme.shapes.extraSmall).background(color),
            )
            AppText(
                text = rotulo,
                style = AppTheme.typography.labelMedium,
                color = colorScheme.onSurfaceVariant,
            )
        }
        AppText(
            text = valor,
            style = AppTheme.typography.titleMedium.merge(TNUM_FISCAL),
            color = colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Tarjeta de métrica: título con punto de color [punto], valor grande con
 * cifras tabulares, meta izquierda/derecha opcionales y contenido [extra]
 * al final.
 */
@Composable
private fun MetricaCard(
    titulo: String,
    punto: Color,
    valor: String,
    // Sin valor por defecto: el llamador declara ambas; null quita esa zona.
    metaIzq: Pair<String, String>?,
    metaDer: Pair<String, String>?,
    modifier: Modifier = Modifier,
    // null = tarjeta no interactiva.
    onClick: (() -> Unit)? = null,
    /** Contenido adicional tras las meta. Default vacío. */
    extra: @Composable ColumnScope.() -> Unit = {},
) {
    val colorScheme = AppTheme.colorScheme
    val t = AppTheme.typography
    // onClick is forwarded to the card itself; the metas and the extra content below add no click
    // handling of their own.
    AppElevatedCard(
        modifier = modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Column(Modifier.padding(16.dp)) {
            // Título + punto con el color de la métrica.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(AppTheme.shapes.extraSmall)
                        .background(punto),
                )
                androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
                AppText(
                    text = titulo,
                    style = t.labelMedium,
                    color = colorScheme.onSurfaceVariant,
                )
            }
            androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
            // Valor: numérico tabular (alineación limpia en matrices), sin cambiar tamaño.
            AppText(
                text = valor,
                style = t.headlineMedium.merge(TNUM_FISCAL),
                color = colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )

            // This outer row is composed even when both metas are null; only its contents are
            // skipped.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cada meta es condicional; si faltan ambas no se dibuja la fila.
                if (metaIzq != null || metaDer != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each meta pair is destructured and printed as one text, label then value
                        // separated by a space, for example "Facturas 12".
                        metaIzq?.let { (texto, detalle) ->
                            AppText(text = "$texto $detalle", style = t.labelSmall, color = colorScheme.onSurfaceVariant)
                        }
                    }
                    metaDer?.let { (texto, detalle) ->
                        if (metaIzq == null) {
                            // When only the right meta exists, this weighted spacer pushes it to
                            // the end of the row. With both present, no spacer is added, so the
                            // right text sits directly after the left group.
                            Spacer(Modifier.weight(1f))
                        }
                        AppText(text = "$texto $detalle", style = t.labelSmall, color = colorScheme.onSurfaceVariant)
                    }
                }
            }
            // extra runs inside this padded column, so content from the caller lines up with the
            // value and metas.
            extra()
        }
    }
}

/**
 * Label-over-value pair, both on a single line. Only the value ellipsizes, and only the value uses
 * tabular digits through TNUM_FISCAL.
 */
@Composable
private fun MetaDatoFiscal(rotulo: String, valor: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        AppText(
            rotulo,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        AppText(
            valor,
            style = AppTheme.typography.titleSmall.merge(TNUM_FISCAL),
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Tarjeta de ventas: facturado FEL, con número de facturas e IVA ventas
 * como metadatos. Tap abre el detalle.
 */
@Composable
fun VentasCard(
    resumen: FiscalResumenVentas,
    onVerDocumentos: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Uses the English-named MetricaCard overload. The invoice count goes in the left meta and the
    // sales VAT in the right, and onVerDocumentos, null or not, becomes the card's onClick.
    MetricaCard(
        title = "Facturado en ventas FEL",
        color = AppTheme.colorScheme.primary,
        value = formatCurrencyWithSymbol(resumen.facturado),
        first = "Facturas" to resumen.documentos.toString(),
        second = "IVA ventas" to formatCurrencyWithSymbol(resumen.ivaDebito),
        modifier = modifier,
        onClick = onVerDocumentos,
    )
}

/**
 * Tarjeta de compras / crédito fiscal. Si está [disponible], tap navega al
 * detalle filtrado a compras con crédito. Si no, muestra "Sin datos" sin navegar.
 */
@Composable
fun ComprasCard(
    compras: FiscalComprasResumen,
    disponible: Boolean,
    onVerCompras: ((FiltroCreditoCompra) -> Unit)?,
    modifier: Modifier = Modifier,
    conAvisoRegimen: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    // Without data, the card keeps the same title and color but shows placeholders and passes a
    // null onClick. In this state a non-null onVerCompras is not used.
    if (!disponible) {
        MetricaCard(
            title = "Compras con crédito fiscal",
            color = cs.successGreen,
            value = "Sin datos",
            first = "Facturas" to "-",
            second = "IVA compras" to "-",
            modifier = modifier,
            onClick = null,
            content = { comprasCardNoDataContent(cs, this) },
        )
    } else {
        // The filter callback is wrapped in a no-argument lambda bound to FiltroCreditoCompra.CON.
        // remember, keyed on cb, keeps the same lambda instance across recompositions until the
        // caller passes a different callback.
        val onClick = onVerCompras?.let { cb -> remember(cb) { { cb(FiltroCreditoCompra.CON) } } }
        // The extra content receives the unbound onVerCompras, which the notice binds to
        // FiltroCreditoCompra.SIN. So one callback serves both the with-credit and the
        // without-credit lists.
        MetricaCard(
            title = "Compras con crédito fiscal",
            color = cs.successGreen,
            value = formatCurrencyWithSymbol(compras.montoConCredito),
            first = "Facturas" to compras.facturasConCredito.toString(),
            second = "IVA compras" to formatCurrencyWithSymbol(compras.ivaCredito),
            modifier = modifier,
            onClick = onClick,
            content = { comprasCardContent(conAvisoRegimen, compras, onVerCompras, this) },
        )
    }
}

// Card that warns about purchase invoices without tax credit; shows nothing when there are none.
@Composable
fun AvisoSinCredito(
    compras: FiscalComprasResumen,
    onVerSinCredito: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // A zero or negative count hides the notice entirely, before any interaction source is
    // remembered.
    if (compras.facturasSinCredito <= 0L) return
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Pending means invoices whose supplier regime is undefined. Pending invoices switch the
    // accent color, icon, background and body text from informational to warning.
    val hayPendientes = compras.facturasRegimenSinDefinir > 0L
    val acento = if (hayPendientes) cs.warningAccent else cs.onSurfaceVariant
    val interaction = remember { MutableInteractionSource() }
    // The caller's modifier is applied before the clip and background, so any outer padding passed
    // in stays outside the tinted shape.
    val base = Modifier
        .fillMaxWidth()
        .clip(AppTheme.shapes.large)
        .background(
            if (hayPendientes) cs.warningAccent.copy(alpha = 0.12f)
            else cs.surfaceVariant.copy(alpha = 0.5f)
        )
    Row(
        modifier = modifier
            .then(base)
            .then(
                if (onVerSinCredito != null) {
                    // Hover and click are attached only when a callback exists. Without one the
                    // row is static, and the trailing chevron below is also omitted.
                    Modifier
                        .appHover(true, interaction)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Button,
                            onClick = onVerSinCredito,
                        )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (hayPendientes) AppIcons.Warning else AppIcons.Info,
            contentDescription = null,
            tint = acento,
        )
        Column(Modifier.weight(1f)) {
            // The singular is used only for exactly one invoice; every other count takes the
            // plural.
            val facturas = if (compras.facturasSinCredito == 1L) "factura" else "facturas"
            AppText(
                text = "${compras.facturasSinCredito} $facturas sin crédito por " +
                    compras.montoSinCredito.formatCurrencyWithSymbol(),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = ty.bodySmall,
            )
            // The provider count and its plural come from proveedoresSinDefinir, while the choice
            // between the two sentences depends on facturasRegimenSinDefinir.
            val proveedores = if (compras.proveedoresSinDefinir == 1L) "proveedor" else "proveedores"
            AppText(
                text = if (hayPendientes) {
                    "${compras.proveedoresSinDefinir} $proveedores sin régimen fiscal. " +
                        "Si son de régimen general, clasifícalos para recuperar el crédito."
                } else {
                    "Proveedores de pequeño contribuyente o exentos."
                },
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        if (onVerSinCredito != null) {
            AppIcon(
                AppIcons.ChevronRight,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
            )
        }
    }
}

// Places the tools content inside a full-width elevated card.
@Composable
fun HerramientasCard(
    onVerDocumentos: (() -> Unit)?,
    onVerCompras: (() -> Unit)?,
    onCertificarLote: (() -> Unit)?
) {
    // HerramientasCardContent is a ColumnScope extension, so it is called from the card's content
    // lambda, which supplies that scope.
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        HerramientasCardContent(onVerDocumentos, onVerCompras, onCertificarLote)
    }
}

// FilaHerramienta: a row with an icon, a title, a description and an optional click action.
// Without an action the row is shown dimmed with a "Próximamente" badge.
@Composable
private fun FilaHerramienta(icono: ImageVector, titulo: String, descripcion: String, onClick: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Enabled state depends only on whether a callback exists. Disabled rows get a half-opacity
    // icon background, a 60% icon tint, a variant title color, and the badge instead of the
    // chevron.
    val habilitada = onClick != null
    val fuente = remember { MutableInteractionSource() }
    // The hover and click modifier goes before the padding, so the whole padded row is the click
    // target.
    val modOtro = if (onClick != null) Modifier.appHover(true, fuente).clickable(interactionSource = fuente, indication = null, role = Role.Button, onClick = onClick) else Modifier
    Row(
        modifier = Modifier.fillMaxWidth().then(modOtro).padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(34.dp).clip(AppTheme.shapes.large)
                .background(cs.primaryContainer.copy(alpha = if (habilitada) 1f else 0.5f)),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(icon = icono, contentDescription = null, tint = cs.onPrimaryContainer.copy(alpha = if (habilitada) 1f else 0.6f))
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(titulo, style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = if (habilitada) cs.onSurface else cs.onSurfaceVariant)
            AppText(descripcion, style = ty.bodySmall, color = cs.onSurfaceVariant)
        }
        if (habilitada) {
            AppIcon(AppIcons.chevronRight, contentDescription = null, tint = cs.onSurfaceVariant)
        } else {
            AppText(
                "Próximamente",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.clip(AppTheme.shapes.extraSmall).background(cs.surfaceContainerHigh).padding(horizontal = Dimens.spaceMedium, vertical = 2.dp),
            )
        }
    }
}

// A row with an info icon and a short note on how the figures are calculated,
// worded according to the tax affiliation.
@Composable
fun NotaCalculo(afiliacion: AfiliacionIva, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(AppIcons.info, null, Modifier.size(16.dp).padding(top = 2.dp), tint = cs.onSurfaceVariant)
        // Only PEQUENO_CONTRIBUYENTE gets the 5% wording; every other affiliation shares the
        // sales-and-purchases note.
        val texto = if (afiliacion == AfiliacionIva.PEQUENO_CONTRIBUYENTE) {
            "Facturado: facturas FEL vigentes por fecha de emisión (solo producción), por el 5% de pequeño " +
                "contribuyente. Es una estimación; la declaración final la confirma tu contador."
        } else {
            "IVA ventas: facturas FEL vigentes por fecha de emisión (solo producción). IVA compras: facturas de " +
                "proveedores de régimen general por fecha de la factura. Es una estimación; la declaración final la " +
                "confirma tu contador."
        }
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
    }
}

// Period selector row: pick the range type and step to the previous or next period.
@Composable
fun SelectorRango(
    periodo: PeriodoFiscal,
    hoy: LocalDate,
    onRango: (RangoFecha) -> Unit,
    onPeriodoChange: (PeriodoFiscal) -> Unit
) {
    // Menu open flag kept local to this composable. It is held with remember, so it survives
    // recomposition but is not saved across configuration changes.
    var expanded by remember { mutableStateOf(false) }
    // puedeAvanzar is evaluated once per composition and guards the next button twice: through
    // enabled, and again inside its click lambda.
    val puedeAvanzar = periodo.puedeAvanzar(hoy)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Box {
            AppToolbarButton(
                onClick = { expanded = true },
                description = "Cambiar tipo de período",
                label = periodo.rango.nombreTipo(),
                trailingChevron = true,
            )
            // Every RangoFecha entry becomes an option, and the current range is marked selected
            // with a check icon. Selecting an option calls onRango and does not reset expanded
            // here.
            AppDropdownMenu(expanded, { expanded = false }, RangoFecha.entries.map { rango ->
                AppMenuOption(rango.nombreTipo(), { onRango(rango) }, selected = rango == periodo.rango, icon = if (rango == periodo.rango) AppIcons.check else null)
            })
        }
        // Stepping back has no guard; the period handed to onPeriodoChange is whatever
        // desplazar(-1) returns.
        AppToolbarButton(onClick = { onPeriodoChange(periodo.desplazar(-1)) }, description = "Período anterior", icon = AppIcons.chevronLeft)
        // The label has a 120 dp minimum width, so the arrow buttons do not shift for labels
        // shorter than that.
        AppText(periodo.etiqueta(hoy), Modifier.widthIn(min = 120.dp), AppTheme.colorScheme.onSurface, FontWeight.SemiBold, TextAlign.Center, maxLines = 1, style = AppTheme.typography.labelLarge.merge(TNUM_FISCAL))
        AppToolbarButton(onClick = { if (puedeAvanzar) onPeriodoChange(periodo.desplazar(1)) }, description = "Período siguiente", icon = AppIcons.chevronRight, enabled = puedeAvanzar)
    }
}

private fun nombreTipo(rango: RangoFecha): String = rango.name.lowercase().replaceFirstChar { it.titlecase() }

/**
 * JvmName gives this extension its own JVM name. Without it, the extension would share the JVM
 * signature nombreTipo(RangoFecha) with the top-level function above, and the file would not
 * compile.
 */
@JvmName("nombreTipoDeRango")
private fun RangoFecha.nombreTipo(): String = when (this) {
    // This when has no else branch, so adding a RangoFecha entry stops compilation until the new
    // range gets a label.
    RangoFecha.HOY -> "Día"
    RangoFecha.SEMANA -> "Semana"
    RangoFecha.MES -> "Mes"
    RangoFecha.ANIO -> "Año"
}

// --------------------------- Piezas base -----------------------------------

@Composable
private fun ImpuestoCardContent(
    impuesto: Decimal?,
    ty: androidx.compose.material3.Typography,
    aFavor: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    pequeno: Boolean,
    state: ReporteFiscalUiState,
    remanente: Decimal,
    cobertura: Float,
    debito: Decimal,
    credito: Decimal,
) {
    // Tax card body built from precomputed values. It shows a headline label, the absolute tax
    // amount and an explanatory subtitle, then either the 5% legend or the coverage bar with its
    // legends, and finally the deadline line.
    Column(
        Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = when {
                    pequeno -> "Impuesto estimado a pagar"
                    aFavor -> "IVA a favor"
                    else -> "IVA estimado a pagar"
                },
                modifier = Modifier.weight(1f),
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelLarge,
            )
            // Etiqueta del periodo dentro de la propia tarjeta.
            AppText(state.periodo.etiqueta(state.hoy), style = ty.labelMedium, color = cs.onSurfaceVariant)
        }
        // The amount is shown as an absolute value, so a balance in favour of -350 appears as 350
        // in green, and a null tax shows a dash. Auto-size steps the font down from displaySmall
        // toward titleLarge to keep the amount on one line.
        AppText(
            text = impuesto?.absoluto()?.formatCurrencyWithSymbol() ?: "—",
            style = ty.displaySmall.merge(TNUM_FISCAL),
            fontWeight = FontWeight.ExtraBold,
            color = if (aFavor) cs.successGreen else cs.onSurface,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(ty.titleLarge.fontSize, ty.displaySmall.fontSize),
        )
        // El subtítulo aclara qué crédito se usó en el cálculo.
        AppText(
            text = when {
                // The subtitle conditions are tried in order. With purchases unavailable, that
                // message wins before the balance-in-favour and carry-over cases are checked.
                pequeno -> "5% de lo facturado (pequeño contribuyente). Tus compras no generan crédito fiscal"
                !state.comprasDisponible -> "Solo IVA de ventas: el crédito de compras aún no está disponible"
                aFavor -> "Tu crédito supera el IVA de ventas; el remanente pasa al siguiente mes"
                remanente.signum() > 0 ->
                    "IVA de ventas menos el crédito de tus compras y el remanente del mes anterior"
                else -> "IVA de ventas menos el crédito de tus compras con factura"
            },
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
        )
        if (pequeno) {
            Row(
                Modifier.fillMaxWidth().padding(top = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                LeyendaIva(cs.primary, "Facturado", state.resumen.facturado.formatCurrencyWithSymbol(), Modifier.weight(1f))
                LeyendaIva(cs.onSurfaceVariant, "Tasa", "5%", Modifier.weight(1f))
            }
        } else {
            Spacer(Modifier.height(Dimens.spaceMedium))
            BarraCobertura(cobertura)
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                LeyendaIva(cs.primary, "IVA ventas", debito.formatCurrencyWithSymbol(), Modifier.weight(1f))
                // When purchases are unavailable, the credit legend reads "No disponible" instead
                // of an amount.
                LeyendaIva(
                    cs.successGreen,
                    "IVA compras",
                    if (state.comprasDisponible) credito.formatCurrencyWithSymbol() else "No disponible",
                    Modifier.weight(1f),
                )
            }
            // Solo se muestra si hay remanente del mes anterior.
            if (remanente.signum() > 0) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "Remanente del mes anterior",
                        style = ty.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                    AppText(
                        text = remanente.formatCurrencyWithSymbol(),
                        style = ty.labelMedium.merge(TNUM_FISCAL),
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                    )
                }
            }
            // The percentage appears only with purchase data and a positive debit, since without a
            // positive debit coberturaCredito fixes coverage at 0 or 1. It truncates with toInt,
            // and the wording says credit rather than purchases when a carry-over exists.
            if (state.comprasDisponible && debito.signum() > 0) {
                val pct = (cobertura * 100).toInt()
                AppText(
                    text = if (remanente.signum() > 0)
                        "Tu crédito cubre el $pct% del IVA de ventas"
                    else
                        "Tus compras cubren el $pct% del IVA de ventas",
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        // The deadline line closes the card in both regimes.
        LineaPlazo(state.periodo, state.hoy)
    }
}

@Composable
private fun ColumnScope.MetricaCardContent(
    titulo: String,
    valor: String,
    extra: @Composable ColumnScope.() -> Unit,
    punto: Color,
    tipografia: Typography,
    colores: ColorScheme,
    onClick: (() -> Unit)?,
    metaIzq: Pair<String, String>,
    metaDer: Pair<String, String>,
) {
    // Padding -> punto+título -> valor (display) -> metadatos -> extra.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Box(
                Modifier
                    .size(9.dp)
                    .clip(AppTheme.shapes.extraSmall)
                    .background(punto),
            )
            AppText(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = colores.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = tipografia.labelLarge,
            )
            // The chevron appears only when onClick is non-null; this content only hints at the
            // click and does not attach it.
            if (onClick != null) {
                AppIcon(AppIcons.chevronRight, null, color = colores.onSurfaceVariant)
            }
        }
        // Valor display, auto-size: hasta headlineMedium, baja si la métrica es larga.
        AppText(
            text = valor,
            color = colores.onSurface,
            fontWeight = FontWeight.ExtraBold,
            style = tipografia.headlineMedium.merge(TNUM_FISCAL),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = tipografia.titleMedium.fontSize,
                maxFontSize = tipografia.headlineMedium.fontSize,
            ),
        )
        AppDivider(modifier = Modifier.padding(top = Dimens.spaceSmall))
        // Footer de metadatos en mini-columnas a mitad de card.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Both metas are required here, and they split the width equally through weight(1f).
            MetaDatoFiscal(metaIzq.first, metaIzq.second, Modifier.weight(1f))
            MetaDatoFiscal(metaDer.first, metaDer.second, Modifier.weight(1f))
        }
        extra()
    }
}

// Extra content of the purchases card when the server has no invoiced purchases yet.
@Composable
private fun ColumnScope.ComprasSinFacturaContent(cs: ColorScheme) {
    // Fixed message shown under the placeholder values. The color comes from the cs parameter,
    // while typography is read from AppTheme.
    AppText(
            "El servidor todavía no reporta las compras con factura.",
        modifier = Modifier.padding(top = Dimens.spaceSmall),
        style = AppTheme.typography.bodySmall,
        color = cs.onSurfaceVariant,
    )
}

// Extra content of the purchases card: the no-credit notice, shown only with the regime warning.
@Composable
private fun ColumnScope.ComprasAvisoContent(
    conAvisoRegimen: Boolean,
    compras: FiscalComprasResumen,
    onVerCompras: ((FiltroCreditoCompra) -> Unit)?,
) {
    // With conAvisoRegimen false nothing is added. Otherwise AvisoSinCredito may still render
    // nothing when there are no invoices without credit.
    if (conAvisoRegimen) {
        Box(modifier = Modifier.padding(top = Dimens.spaceMedium), contentAlignment = Alignment.TopStart) {
            // The callback is rebound to FiltroCreditoCompra.SIN and remembered per callback
            // instance, mirroring the CON binding in ComprasCard.
            AvisoSinCredito(
                compras = compras,
                onVerSinCredito = onVerCompras?.let { ver -> remember(ver) { { ver(FiltroCreditoCompra.SIN) } } },
            )
        }
    }
}

// Content of the tool card: lists the fiscal tools and separates them with
// dividers indented past the row icon.
@Composable
private fun ColumnScope.HerramientasCardContent(
    onVerDocumentos: (() -> Unit)?,
    onVerCompras: (() -> Unit)?,
    onCertificarLote: (() -> Unit)?
) {
    // This column adds vertical padding only; each row pads itself after its click modifier, so
    // hover and click regions reach the card's sides.
    Column(modifier = Modifier.padding(vertical = Dimens.spaceSmall)) {
        // Each tool row is enabled only when its callback is non-null; passing null shows the row
        // dimmed with the badge.
        FilaHerramienta(
            icono = AppIcons.receiptLong,
            titulo = "Documentos FEL",
            descripcion = "Facturas vigentes, emitidas y anuladas",
            onClick = onVerDocumentos
        )
        AppDivider(modifier = Modifier.padding(start = 64.dp))
        FilaHerramienta(
            icono = AppIcons.shoppingCart,
            titulo = "Compras con factura",
            descripcion = "Facturas de proveedores y su crédito fiscal",
            onClick = onVerCompras
        )
        AppDivider(modifier = Modifier.padding(start = 64.dp))
        FilaHerramienta(
            icono = AppIcons.factCheck,
            titulo = "Certificar por lote",
            descripcion = "Facturá tus ventas pendientes en grupo o individual",
            onClick = onCertificarLote
        )
    }
}

// MetricaCard con los nombres de argumento de sus llamadores (title/color/value/first/second/content).
@Composable
@JvmName("metricaCardTitulo")
private fun MetricaCard(
    title: String,
    color: Color,
    value: String,
    first: Pair<String, String>,
    second: Pair<String, String>,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) = MetricaCard(titulo = title, punto = color, valor = value, metaIzq = first, metaDer = second, modifier = modifier, onClick = onClick, extra = content)

/**
 * Bridges a plain lambda to the ColumnScope extension: the caller passes its receiver as scope,
 * and with(scope) restores it as the receiver.
 */
@Composable
private fun comprasCardNoDataContent(cs: ColorScheme, scope: ColumnScope) = with(scope) { ComprasSinFacturaContent(cs) }

/**
 * Same bridge for the purchases notice, forwarding the regime flag, the summary and the unbound
 * filter callback.
 */
@Composable
private fun comprasCardContent(
    conAvisoRegimen: Boolean,
    compras: FiscalComprasResumen,
    onVerCompras: ((FiltroCreditoCompra) -> Unit)?,
    scope: ColumnScope,
) = with(scope) { ComprasAvisoContent(conAvisoRegimen, compras, onVerCompras) }
