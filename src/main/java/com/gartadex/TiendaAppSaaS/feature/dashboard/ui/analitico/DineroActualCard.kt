/*
 * Renders a dashboard card with the current total money from a ResumenFinanciero and, when there
 * are accounts, a breakdown with one row per SaldoFuente. DineroActualCard fills TarjetaPanel's
 * header slot with fixed refresh text and its content slot with the total, an account-count line
 * and the account list. Each row is drawn by CuentaDineroItem, which asks iconoFuente for an icon
 * by source type. Rows flagged operandoAhora get highlighted styling, and any row with a non-null
 * movimientoTurno shows a signed movement line. The previews cover several accounts, a narrow
 * width with a negative movement, no accounts, and dark theme with a zero movement.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SaldoFuente
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.TipoFuenteResumen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Stateless: everything comes from resumen, and saldoTotal is shown as given rather than summed
 * from saldosPorFuente, so the two can disagree if the caller passes inconsistent data.
 */
@Composable
fun DineroActualCard(
    resumen: ResumenFinanciero,
) {
    val cs = AppTheme.colorScheme
    // The list size drives three things below: the count wording, whether the breakdown section
    // appears at all, and where dividers go.
    val cuentas = resumen.saldosPorFuente

    TarjetaPanel(
        titulo = "Dinero actual",
        accionEncabezado = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative (null contentDescription), so screen readers only
                // announce the text beside it; the header text is a fixed string and does not
                // reflect any timestamp in resumen.
                AppIcon(
                    imageVector = AppIcons.sync,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.spaceLarge),
                    tint = cs.onSurfaceVariant,
                )
                AppText(
                    text = "Actualizado hoy",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        },
        contenido = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(Dimens.controlHeight)
                        .clip(AppTheme.shapes.medium)
                        .background(cs.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        imageVector = AppIcons.accountBalanceWallet,
                        contentDescription = null,
                        tint = cs.onPrimaryContainer,
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    // "tnum" asks the font for tabular (equal-width) digits so amounts don't shift
                    // as values change; StepBased autoSize steps the size down from headlineSmall
                    // toward bodySmall so a long total stays on one line instead of being cut off.
                    AppText(
                        text = resumen.saldoTotal.formatCurrencyWithSymbol(),
                        modifier = Modifier.fillMaxWidth(),
                        color = cs.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        style = AppTheme.typography.headlineSmall.copy(
                            fontFeatureSettings = "tnum",
                        ),
                        maxLines = 1,
                        autoSize = TextAutoSize.StepBased(
                            minFontSize = AppTheme.typography.bodySmall.fontSize,
                            maxFontSize = AppTheme.typography.headlineSmall.fontSize,
                        ),
                    )
                    // Count wording by size: 0 gives the no-accounts message, 1 the singular form,
                    // and any other count the plural, e.g. 3 accounts yields "Total disponible en
                    // 3 cuentas".
                    AppText(
                        text = when (cuentas.size) {
                            0 -> "Sin cuentas activas"
                            1 -> "Total disponible en 1 cuenta"
                            else -> "Total disponible en ${cuentas.size} cuentas"
                        },
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }

            if (cuentas.isNotEmpty()) {
                // Shown only for a non-empty list; with zero accounts the card ends after the
                // total and the "Sin cuentas activas" line.
                AppText(
                    text = "¿Dónde está el dinero?",
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    style = AppTheme.typography.labelMedium,
                )

                Column {
                    cuentas.forEachIndexed { index, cuenta ->
                        CuentaDineroItem(cuenta = cuenta)
                        // Dividers go only between rows: with 3 accounts they follow indices 0 and
                        // 1, never the last, and a single account gets none. The inset iconSize +
                        // 2 × spaceMedium equals the row's icon box (iconSize + spaceMedium) plus
                        // the spaceMedium spacer after it, so changing either value in
                        // CuentaDineroItem needs the same change here.
                        if (index < cuentas.lastIndex) {
                            // Inset so the divider starts where the account text column begins
                            AppDivider(
                                modifier = Modifier.padding(
                                    start = Dimens.iconSize + Dimens.spaceMedium * 2,
                                ),
                            )
                        }
                    }
                }
            }
        },
    )
}

/**
 * Lays a row out as icon box, name column (weight 1) and amount column (weight 1.15), so the
 * amount gets slightly more of the remaining width, about 1.15 / 2.15 ≈ 53%, leaving room for the
 * signed movement line.
 */
@Composable
private fun CuentaDineroItem(
    cuenta: SaldoFuente,
) {
    val cs = AppTheme.colorScheme
    val operandoAhora = cuenta.operandoAhora

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box keeps the same size whether or not the account is in turn, which keeps rows
        // aligned and the divider inset correct; only the background and icon size change.
        Box(
            modifier = Modifier
                .size(Dimens.iconSize + Dimens.spaceMedium)
                .then(
                    if (operandoAhora) {
                        Modifier
                            .clip(AppTheme.shapes.small)
                            .background(cs.successGreenContainer)
                    } else {
                        // A bare Modifier adds nothing to the chain, leaving inactive rows with no
                        // clip or background.
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // An in-turn account's icon shrinks to smallIconSize so it fits inside the tinted box;
            // other accounts use the full iconSize with no background.
            AppIcon(
                imageVector = iconoFuente(cuenta.tipo),
                contentDescription = null,
                modifier = Modifier.size(
                    if (operandoAhora) Dimens.smallIconSize else Dimens.iconSize,
                ),
                tint = if (operandoAhora) cs.successGreen else cs.onSurfaceVariant,
            )
        }

        Spacer(modifier = Modifier.width(Dimens.spaceMedium))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The name is cut to one line with an ellipsis, so long names never push the amount
            // column.
            AppText(
                text = cuenta.nombre,
                color = cs.onSurface,
                fontWeight = if (operandoAhora) FontWeight.SemiBold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.bodySmall,
            )
            // Only in-turn accounts get this second label, so their name column is taller than the
            // others.
            if (operandoAhora) {
                AppText(
                    text = "En turno",
                    color = cs.successGreen,
                    style = AppTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }

        Spacer(modifier = Modifier.width(Dimens.spaceLarge))

        Column(
            modifier = Modifier.weight(1.15f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.End,
        ) {
            // A balance of exactly zero (signum 0) is drawn in the muted color; autoSize shrinks
            // the amount from bodySmall down to labelSmall before it would overflow one line.
            AppText(
                text = cuenta.saldo.formatCurrencyWithSymbol(),
                modifier = Modifier.fillMaxWidth(),
                color = if (cuenta.saldo.signum() == 0) cs.onSurfaceVariant else cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                style = AppTheme.typography.bodySmall.copy(fontFeatureSettings = "tnum"),
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = AppTheme.typography.labelSmall.fontSize,
                    maxFontSize = AppTheme.typography.bodySmall.fontSize,
                ),
            )

            // The movement block appears whenever movimientoTurno is non-null, including zero, and
            // regardless of operandoAhora. FlowRow lets the label and amount wrap onto two
            // right-aligned lines when the column is narrow.
            cuenta.movimientoTurno?.let { movimiento ->
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceSmall,
                        Alignment.End,
                    ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    AppText(
                        text = "desde apertura",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                    // Explicit sign followed by the absolute amount
                    val signo = if (movimiento.signum() < 0) "-" else "+"
                    // Negatives are flipped by subtracting from zero, so the formatted part is
                    // never negative and the sign comes only from signo: -45000 becomes "-" plus
                    // the formatted 45000. Zero takes the "+" branch.
                    val absoluto = if (movimiento.signum() < 0) Decimal.ZERO - movimiento else movimiento
                    AppText(
                        text = signo + absoluto.formatCurrencyWithSymbol(),
                        color = when {
                            // Color follows the sign: positive green, negative the theme's error
                            // color, zero the muted variant, so a zero movement reads "+" but
                            // stays neutral.
                            movimiento.signum() > 0 -> cs.successGreen
                            movimiento.signum() < 0 -> cs.error
                            else -> cs.onSurfaceVariant
                        },
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.labelSmall.copy(
                            fontFeatureSettings = "tnum",
                        ),
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * An exhaustive when over the enum with no else branch: adding a TipoFuenteResumen value breaks
 * compilation here until it is mapped. BANCO and CAJA_MAYOR share the same icon.
 */
private fun iconoFuente(tipo: TipoFuenteResumen): ImageVector = when (tipo) {
    TipoFuenteResumen.BANCO -> AppIcons.accountBalance
    TipoFuenteResumen.CAJA_MAYOR -> AppIcons.accountBalance
    TipoFuenteResumen.CAJA_OPERATIVA -> AppIcons.pointOfSale
    TipoFuenteResumen.BOVEDA -> AppIcons.lock
    TipoFuenteResumen.FONDO -> AppIcons.savings
    TipoFuenteResumen.OTRO -> AppIcons.accountBalanceWallet
}

/**
 * Three accounts whose balances (350000 + 1800000 + 300000) add up to the 2450000 total; only the
 * first is in turn, with a positive movement shown as "+".
 */
@Preview(name = "Dinero actual con cuentas y turno", widthDp = 380)
@Composable
private fun DineroActualCuentasPreview() {
    TiendaAppSaaSTheme {
        DineroActualCard(
            resumen = ResumenFinanciero(
                saldoTotal = Decimal("2450000"),
                saldosPorFuente = listOf(
                    SaldoFuente(
                        nombre = "Caja principal",
                        tipo = TipoFuenteResumen.CAJA_OPERATIVA,
                        saldo = Decimal("350000"),
                        operandoAhora = true,
                        movimientoTurno = Decimal("125000"),
                    ),
                    SaldoFuente(
                        nombre = "Banco",
                        tipo = TipoFuenteResumen.BANCO,
                        saldo = Decimal("1800000"),
                        operandoAhora = false,
                        movimientoTurno = null,
                    ),
                    SaldoFuente(
                        nombre = "Bóveda",
                        tipo = TipoFuenteResumen.BOVEDA,
                        saldo = Decimal("300000"),
                        operandoAhora = false,
                        movimientoTurno = null,
                    ),
                ),
            ),
        )
    }
}

/**
 * At 280dp with one account, this shows the singular count line, no divider, and a -45000 movement
 * drawn with "-" in the error color.
 */
@Preview(name = "Dinero actual estrecho y movimiento negativo", widthDp = 280)
@Composable
private fun DineroActualEstrechoPreview() {
    TiendaAppSaaSTheme {
        DineroActualCard(
            resumen = ResumenFinanciero(
                saldoTotal = Decimal("80000"),
                saldosPorFuente = listOf(
                    SaldoFuente(
                        nombre = "Caja principal",
                        tipo = TipoFuenteResumen.CAJA_OPERATIVA,
                        saldo = Decimal("80000"),
                        operandoAhora = true,
                        movimientoTurno = Decimal("-45000"),
                    ),
                ),
            ),
        )
    }
}

@Preview(name = "Dinero actual sin cuentas", widthDp = 280)
@Composable
private fun DineroActualSinCuentasPreview() {
    // An empty list exercises the zero branch: "Sin cuentas activas" and no breakdown section.
    TiendaAppSaaSTheme {
        DineroActualCard(
            resumen = ResumenFinanciero(saldoTotal = Decimal.ZERO, saldosPorFuente = emptyList()),
        )
    }
}

@Preview(name = "Dinero actual oscuro", widthDp = 340)
@Composable
private fun DineroActualOscuroPreview() {
    // Dark theme with a non-null zero movement, so the movement line still appears with "+" in the
    // muted color, while the row stays unhighlighted because operandoAhora is false.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        DineroActualCard(
            resumen = ResumenFinanciero(
                saldoTotal = Decimal("500000"),
                saldosPorFuente = listOf(
                    SaldoFuente(
                        nombre = "Fondo",
                        tipo = TipoFuenteResumen.FONDO,
                        saldo = Decimal("500000"),
                        operandoAhora = false,
                        movimientoTurno = Decimal.ZERO,
                    ),
                ),
            ),
        )
    }
}
