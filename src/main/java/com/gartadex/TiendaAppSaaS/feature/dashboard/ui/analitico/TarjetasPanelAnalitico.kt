/*
 * Renders the analytic dashboard cards from a PanelAnaliticoUiState: a row of three KPI tiles, a
 * period-result card, a financial-position card with proportional bars, and shared label/value
 * rows. TarjetaPanel is the common card shell, and the result and position cards fill it through
 * its ColumnScope content slot. FilaMonto and FilaMontoTexto supply the label/value lines inside
 * those cards. The state's utilidadVisible flag decides whether profit amounts and margins are
 * printed or replaced by the masking constants; sales and expenses are never masked. The position
 * card passes assets, liabilities and their segments through one escalaGrafica call, so
 * BarraPosicion draws both bars against the same base width.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Tarjetas del panel analítico: KPIs, resultado del periodo, posición
// financiera y filas de monto.

const val OCULTO_MONTO = "••••••"
/**
 * Masks shown in place of hidden values: OCULTO_MONTO above replaces amounts, and this shorter one
 * replaces percentages after the word Margen.
 */
const val OCULTO_PCT = "••••"

/**
 * Card shell with padded content and spaceLarge between every child. Its first row holds the
 * title, weighted to take all free width so that trailing is pushed to the end. The caller's
 * content follows below it.
 */
@Composable
internal fun TarjetaPanel(
    title: String,
    modifier: Modifier = Modifier,
    // Composable opcional que se muestra junto al título.
    trailing: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppElevatedCard(
        modifier = modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = title,
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // When trailing is null nothing is added, and the title still fills the whole row.
                trailing?.invoke()
            }
            content()
        }
    }
}

// ─────────────────────────────────────────────────────────────
// KPIs (utilidad + ventas + gastos)
// ─────────────────────────────────────────────────────────────

@Composable
internal fun KpisPanel(state: PanelAnaliticoUiState) {
    // Without a summary the whole KPI row is skipped rather than drawn empty.
    val resumen = state.resumen ?: return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the profit tile is highlighted, and only it obeys utilidadVisible; the three tiles
        // split the width equally through weight(1f).
        KpiPanel(
            title = "Utilidad",
            amount = if (state.utilidadVisible) {
                resumen.utilidadNeta.formatCurrencyWithSymbol()
            } else {
                OCULTO_MONTO
            },
            description = if (state.utilidadVisible) {
                "Margen ${resumen.margenNetoPorcentaje}%"
            } else {
                "Margen $OCULTO_PCT"
            },
            modifier = Modifier.weight(1f),
            highlighted = true,
        )
        // Sales show the formatted total with the number of sales, while expenses use a fixed
        // caption.
        KpiPanel(
            title = "Ventas",
            amount = resumen.ventasTotal.formatCurrencyWithSymbol(),
            description = "${resumen.cantidadVentas} ventas",
            modifier = Modifier.weight(1f),
        )
        KpiPanel(
            title = "Gastos",
            amount = resumen.gastos.formatCurrencyWithSymbol(),
            description = "Del periodo",
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Tile with a title, a bold amount and a muted description. When highlighted is true the container
 * uses primaryContainer; when false, null is passed and the color is left to AppElevatedCard.
 */
@Composable
private fun KpiPanel(
    title: String,
    amount: String,
    description: String,
    modifier: Modifier,
    highlighted: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(
        modifier = modifier,
        containerColor = if (highlighted) cs.primaryContainer else null,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                text = title,
                style = AppTheme.typography.labelMedium,
            )
            AppText(
                text = amount,
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            AppText(
                text = description,
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────
// RESULTADO DEL PERIODO
// ─────────────────────────────────────────────────────────────

@Composable
internal fun ResultadoPeriodoCard(state: PanelAnaliticoUiState, onToggle: () -> Unit) {
    // Same early return as KpisPanel: no summary means no card at all.
    val resumen = state.resumen ?: return
    TarjetaPanel(title = "Resultado del periodo") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // The gross margin goes here, and the net margin appears at the card's foot; one
                // flag masks both.
                AppText(
                    text = if (state.utilidadVisible) {
                        "Margen ${resumen.margenBrutoPorcentaje}%"
                    } else {
                        "Margen $OCULTO_PCT"
                    },
                    style = AppTheme.typography.labelSmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                )
                // When any line cost was estimated, the visible gross profit gets a ≈ prefix and
                // the caption below gains (aprox.); the masked value carries no prefix.
                AppText(
                    text = if (state.utilidadVisible) {
                        (if (resumen.tieneCostoEstimado) "≈ " else "") +
                            resumen.utilidadBruta.formatCurrencyWithSymbol()
                    } else {
                        OCULTO_MONTO
                    },
                    style = AppTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    text = "Utilidad bruta" + if (resumen.tieneCostoEstimado) " (aprox.)" else "",
                    style = AppTheme.typography.bodySmall,
                )
            }
            // The button only reports the tap through onToggle. The icon and its description are
            // read back from state.utilidadVisible, so the card changes only after the caller
            // updates that flag.
            AppIconButton(
                onClick = onToggle,
            ) {
                AppIcon(
                    imageVector = if (state.utilidadVisible) {
                        // Open eye while amounts are shown, crossed eye while masked; the content
                        // description names the action a tap would take.
                        AppIcons.visibility
                    } else {
                        AppIcons.visibilityOff
                    },
                    contentDescription = if (state.utilidadVisible) {
                        "Ocultar ganancias"
                    } else {
                        "Mostrar ganancias"
                    },
                )
            }
        }

        // Explains the approximation with the reliable-cost percentage and the estimated and total
        // line counts, shown only when an estimate exists.
        if (resumen.tieneCostoEstimado) {
            AppText(
                text = "${resumen.costoConfiablePorcentaje}% de las líneas tiene costo real. " +
                    "${resumen.lineasEstimadas} de ${resumen.lineasTotales} se estimaron.",
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
        }

        AppDivider()

        // Sales, cost of sales and expenses always print in full; only the net result below
        // depends on utilidadVisible.
        FilaMonto("Ventas", resumen.ventasTotal)
        FilaMonto("Costo de venta", resumen.costoVentas)
        FilaMonto("Gastos del periodo", resumen.gastos)

        AppDivider()

        FilaMontoTexto(
            title = "Utilidad neta",
            value = if (state.utilidadVisible) {
                resumen.utilidadNeta.formatCurrencyWithSymbol()
            } else {
                OCULTO_MONTO
            },
        )
        // The net margin caption follows the same mask as the net amount above it.
        AppText(
            text = if (state.utilidadVisible) {
                "Después de gastos - margen ${resumen.margenNetoPorcentaje}%"
            } else {
                "Después de gastos - margen $OCULTO_PCT"
            },
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ─────────────────────────────────────────────────────────────
// POSICIÓN FINANCIERA
// ─────────────────────────────────────────────────────────────

@Composable
internal fun PosicionFinancieraCard(state: PanelAnaliticoUiState, onRetry: () -> Unit) {
    val cs = AppTheme.colorScheme
    val palette = ChartColors.paleta()
    TarjetaPanel(
        title = "Posición financiera",
        // Indicador "hoy" junto al título.
        trailing = {
            AppText(
                text = "hoy",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
        },
    ) {
        // An error does not replace the content. The retry panel is drawn first, and any position
        // already in state is still drawn below it. The panel also receives the loading flag.
        state.posicionError?.let { error ->
            ErrorPanelSeccion(error, onRetry, state.isLoadingPosicion)
        }

        val posicion = state.posicion
        if (posicion == null) {
            if (state.isLoadingPosicion) {
                ShimmerBlock(140.dp)
            }
            // return@TarjetaPanel leaves only the content lambda, so the title and the hoy label
            // stay. With no data and no load running, the card holds only the error panel, if
            // there is one.
            return@TarjetaPanel
        }

        // Zero counts as positive, so an exactly balanced position uses the primary colors and not
        // the error ones.
        val positiva = posicion.posicionNeta.signum() >= 0
        // Monto principal con ícono a juego.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // Icon tile whose background and tint follow the sign of the net position.
            Box(
                modifier = Modifier
                    .size(Dimens.controlHeight)
                    .clip(AppTheme.shapes.medium)
                    .background(if (positiva) cs.primaryContainer else cs.errorContainer),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    imageVector = AppIcons.accountBalance,
                    contentDescription = null,
                    tint = if (positiva) cs.onPrimaryContainer else cs.onErrorContainer,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                // A negative net position prints in the error color.
                AppText(
                    text = posicion.posicionNeta.formatCurrencyWithSymbol(),
                    style = AppTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = if (positiva) cs.onSurface else cs.error,
                )
                AppText(
                    text = "Liquidez neta",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }

        // Each Triple is (legend color, label, amount); the list order fixes both the stacking
        // order in the asset bar and the legend order.
        val segmentos = buildList {
            add(Triple(palette.efectivo, "Efectivo", posicion.efectivoBancos))
            add(Triple(palette.tarjeta, "Por cobrar", posicion.porCobrarClientes))
            // Los préstamos solo se muestran cuando hay saldo.
            if (posicion.prestamosPorCobrar.signum() > 0) {
                add(Triple(palette.transferencia, "Préstamos", posicion.prestamosPorCobrar))
            }
        }
        // Una sola escala para activo, pasivo y segmentos.
        val escala = escalaGrafica(listOf(posicion.totalActivo, posicion.totalPasivo) + segmentos.map { it.third })
        // The larger scaled total sets the full bar width for both bars, and the 0f floor keeps a
        // negative value from becoming the base. For example, a scaled asset of 1.0 and a
        // liability of 0.4 give a base of 1.0, so the liability bar fills 40 percent.
        val base = maxOf(escala[0], escala[1], 0f)
        BarraPosicion(
            title = "Activo",
            amount = posicion.totalActivo,
            base = base,
            segments = segmentos.mapIndexed { i, (color, _, _) -> color to escala[i + 2] },
        )
        if (posicion.totalPasivo.signum() == 0) {
            // Sin deudas el pasivo vale cero: en vez de dibujar un riel vacío,
            // se confirma de forma explícita en verde.
            FilaMontoTexto(
                title = "Pasivo",
                value = "Sin deudas",
                valueColor = cs.successGreen,
            )
        } else {
            // The liability bar has a single segment, its own scaled total, which never exceeds
            // base, so it fills escala[1] / base of the track.
            BarraPosicion(
                title = "Pasivo",
                amount = posicion.totalPasivo,
                base = base,
                segments = listOf(palette.salida to escala[1]),
            )
        }

        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The legend mirrors segmentos, so loans appear in it only when they also appear in
            // the bar; FlowRow wraps entries onto new lines on narrow widths.
            segmentos.forEach { (color, label, monto) ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(Dimens.spaceMedium)
                            .clip(AppTheme.shapes.extraSmall)
                            .background(color),
                    )
                    AppText(
                        text = label,
                        style = AppTheme.typography.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                    AppText(
                        text = monto.formatCurrencyWithSymbol(),
                        style = AppTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                    )
                }
            }
        }
    }
}

/**
 * Labeled horizontal bar: an amount row on top, then a track filled with weighted colored boxes,
 * where each weight is the segment's scaled value divided by base.
 */
@Composable
private fun BarraPosicion(
    title: String,
    amount: Decimal,
    base: Float,
    segments: List<Pair<Color, Float>>,
) {
    val palette = ChartColors.paleta()
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // La etiqueta y el monto van encima de la barra.
        FilaMonto(title, amount)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.financialPositionBarHeight)
                .clip(AppTheme.shapes.small)
                .background(palette.track),
        ) {
            // Los segmentos parten del borde izquierdo y suman su magnitud
            // escalada; el remanente hasta la base compartida queda sin pintar.
            // Cada segmento se acota contra el remanente acumulado para que la
            // suma nunca desborde la barra.
            var remanente = 1f
            // With base at or below zero no segment can be sized, so the track is left as a single
            // spacer of weight 1 and shows empty.
            if (base > 0f) {
                // Worked case with base 1.0 and segments 0.6, 0.3 and 0.2: the first two take 0.6
                // and 0.3 and leave 0.1. The third is clipped to 0.1, remanente reaches 0, and no
                // spacer follows. Negative ratios clamp to 0 and are skipped.
                segments.forEach { (color, peso) ->
                    val r = (peso / base).coerceIn(0f, remanente)
                    // Row's weight modifier rejects values that are not positive, so a zero-width
                    // segment must not emit a Box; the spacer below is guarded for the same
                    // reason.
                    if (r > 0f) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(r)
                                .background(color),
                        )
                        remanente = (remanente - r).coerceAtLeast(0f)
                    }
                }
            }
            // The segment weights plus this spacer total 1, so each segment's share of the width
            // equals its ratio to base.
            if (remanente > 0f) Spacer(Modifier.weight(remanente))
        }
    }
}

// ─────────────────────────────────────────────────────────────
// FILAS DE MONTO
// ─────────────────────────────────────────────────────────────

@Composable
fun FilaMonto(title: String, amount: Decimal) {
    // Formats the Decimal with its currency symbol and delegates to FilaMontoTexto; used by the
    // result card rows and above each position bar.
    FilaMontoTexto(title, amount.formatCurrencyWithSymbol())
}

/**
 * Label/value line: the label takes the free width on the left and the semibold value sits at the
 * end. A null valueColor falls back to onSurface, and the green Sin deudas row overrides it.
 */
@Composable
fun FilaMontoTexto(title: String, value: String, valueColor: Color? = null) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppText(
            text = value,
            style = AppTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            color = valueColor ?: AppTheme.colorScheme.onSurface,
        )
    }
}

// Previews de la posición financiera: activo combinado, posición negativa sin
// préstamos y posición sin deudas.

@Preview(name = "Posición con activo combinado", widthDp = 340, heightDp = 300)
@Composable
private fun PosicionFinancieraComposicionPreview() {
    // All three segments are set, and loans are included because their amount is positive; every
    // other field keeps the PanelAnaliticoUiState defaults.
    TiendaAppSaaSTheme {
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                posicion = PosicionFinanciera(
                    efectivoBancos = Decimal.fromMinorUnits(800_000L),
                    porCobrarClientes = Decimal.fromMinorUnits(250_000L),
                    prestamosPorCobrar = Decimal.fromMinorUnits(150_000L),
                ),
            ),
            onRetry = {},
        )
    }
}

/**
 * Only cash and receivables are set, so the loans segment and its legend entry are left out.
 */
@Preview(name = "Posición negativa sin préstamos", widthDp = 280, heightDp = 300)
@Composable
private fun PosicionFinancieraNegativaPreview() {
    TiendaAppSaaSTheme {
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                posicion = PosicionFinanciera(
                    efectivoBancos = Decimal.fromMinorUnits(80_000L),
                    porCobrarClientes = Decimal.fromMinorUnits(20_000L),
                ),
            ),
            onRetry = {},
        )
    }
}

/**
 * The same two fields with other amounts; the liability line reads Sin deudas only when
 * totalPasivo comes out as zero.
 */
@Preview(name = "Posición sin deudas", widthDp = 280, heightDp = 280)
@Composable
private fun PosicionFinancieraSinDeudasPreview() {
    TiendaAppSaaSTheme {
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                posicion = PosicionFinanciera(
                    efectivoBancos = Decimal.fromMinorUnits(500_000L),
                    porCobrarClientes = Decimal.fromMinorUnits(150_000L),
                ),
            ),
            onRetry = {},
        )
    }
}
