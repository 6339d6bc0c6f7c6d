/*
 * Renders the financial dashboard body: a grid of four KPI cards, an optional notice about
 * estimated costs, the charts, and two cards for the current day. DashboardFinancieroContent takes
 * resumen, actividad and estadoDia from the UI state. It passes resumen to KpisFinancieros, which
 * fills the four index slots of GrillaIndicadores with KpiCard. It passes actividad and estadoDia
 * to EstadoDiaCard and ActividadHoyCard, which sit side by side or stacked depending on the
 * available width. ActividadGrupo lists up to three entries for sales and for purchases, and
 * formatoFecha gives both day cards the same dd/MM/yyyy date text.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadItem
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView

import kotlinx.datetime.LocalDate
import kotlinx.datetime.number

@Composable
fun DashboardFinancieroContent(
    state: DashboardFinancieroUiState,
    onRetry: () -> Unit = {},
) {
    // All three parts of the state are required. If any is still null, the function returns before
    // emitting anything, so a partly loaded state shows no dashboard content at all.
    val resumen = state.resumen ?: return
    val actividad = state.actividad ?: return
    val estadoDia = state.estadoDia ?: return

    KpisFinancieros(resumen = resumen)

    // The notice only formats values that resumen already holds and computes nothing here. For
    // example, 80, 3 and 15 give "80% de las líneas tiene costo real. 3 de 15 se estimaron."
    if (resumen.tieneCostoEstimado) {
        AppSurface(
            shape = AppTheme.shapes.medium,
            color = AppTheme.colorScheme.tertiaryContainer,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text = "Utilidad parcialmente estimada",
                    style = AppTheme.typography.titleSmall,
                )
                AppText(
                    text = "${resumen.costoConfiablePorcentaje}% de las líneas tiene costo real. " +
                        "${resumen.lineasEstimadas} de ${resumen.lineasTotales} se estimaron.",
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
    }

    // The charts receive the whole state, and onRetry reaches only this call.
    DashboardGraficas(state = state, onRetry = onRetry)

    // Side by side on wide screens, stacked otherwise.
    BoxWithConstraints {
        // At exactly 900 dp the Row layout is used. The weights 1 and 1.5 split the width left
        // after spacing 40/60 between the status card and the activity card.
        if (maxWidth >= 900.dp) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                EstadoDiaCard(
                    estado = estadoDia,
                    actividad = actividad,
                    modifier = Modifier.weight(1f),
                )
                ActividadHoyCard(
                    actividad = actividad,
                    modifier = Modifier.weight(1.5f),
                )
            }
        } else {
            // In the stacked layout no weight is given, so each card takes the full width through
            // the fillMaxWidth it applies to its own modifier.
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                EstadoDiaCard(estado = estadoDia, actividad = actividad)
                ActividadHoyCard(actividad = actividad)
            }
        }
    }
}

/**
 * Lays out exactly four slots, indices 0 to 3, and calls content once per index. The column count
 * comes from the width: 1000 dp or more gives 4, 500 dp or more gives 2, anything less gives 1.
 * For example, with 2 columns chunked yields rows [0,1] and [2,3]. Because 4 divides evenly by 1,
 * 2 and 4, every row is full. Each cell has weight 1, so all cards in a row share its width
 * equally. Callers must be able to render each of the four indices.
 */
@Composable
fun GrillaIndicadores(content: @Composable (Int) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Number of columns depends on the available width.
        val columnas = when {
            maxWidth >= 1000.dp -> 4
            maxWidth >= 500.dp -> 2
            else -> 1
        }
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
            (0 until 4).chunked(columnas).forEach { fila ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                    fila.forEach { indice -> Box(Modifier.weight(1f)) { content(indice) } }
                }
            }
        }
    }
}

@Composable
private fun KpisFinancieros(resumen: ResumenFinanciero) {
    // Index order sets the reading order: sales, gross profit, expenses, net profit. Only net
    // profit is highlighted. The margin percentages are shown exactly as resumen provides them.
    // The when has no else branch, which is enough because the grid passes only indices 0 to 3.
    GrillaIndicadores { indice ->
        when (indice) {
            0 -> KpiCard(
                "Ventas",
                resumen.ventasTotal,
                "${resumen.cantidadVentas} ventas",
                AppIcons.ShoppingCart,
            )

            1 -> KpiCard(
                "Utilidad bruta",
                resumen.utilidadBruta,
                "Margen ${resumen.margenBrutoPorcentaje}%",
                AppIcons.TrendingUp,
            )

            2 -> KpiCard("Gastos", resumen.gastos, "Del periodo", AppIcons.Payments)
            3 -> KpiCard(
                "Utilidad neta",
                resumen.utilidadNeta,
                "Margen ${resumen.margenNetoPorcentaje}%",
                AppIcons.AccountBalance,
                destacado = true,
            )
        }
    }
}

/**
 * Draws one KPI tile with a label and icon on top, the formatted amount below them, and a subtitle
 * last. When destacado is true the container color is primaryContainer; otherwise null is passed
 * as containerColor.
 */
@Composable
private fun KpiCard(
    label: String,
    monto: Decimal,
    sub: String,
    icono: ImageVector,
    destacado: Boolean = false
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (destacado) cs.primaryContainer else null,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(Dimens.SpaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                AppText(label, style = AppTheme.typography.labelLarge)
                AppIcon(
                    icon = icono,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.IconSize),
                    tint = cs.onSurfaceVariant,
                )
            }
            // The sign decides the color. A negative amount, such as a net profit of -250, is
            // drawn in the error color. Zero and positive amounts use onSurface.
            AppText(
                text = formatCurrencyWithSymbol(monto),
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = if (monto.signum() < 0) cs.error else cs.onSurface,
            )
            AppText(
                text = sub,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
        }
    }
}

/**
 * Summarizes the day: a title with an "En turno" label that appears only while turnoAbierto is
 * true, the date, and then one of three bodies.
 */
@Composable
private fun EstadoDiaCard(
    estado: EstadoDia,
    actividad: ActividadHoy,
    modifier: Modifier = Modifier,
) {
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(text = "Hoy", style = AppTheme.typography.titleMedium)
                if (estado.turnoAbierto) {
                    AppText(
                        text = "En turno",
                        style = AppTheme.typography.labelLarge,
                        color = AppTheme.colorScheme.primary,
                    )
                }
            }
            AppText(
                text = actividad.fecha.formatoFecha(),
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            AppDivider()

            // Branch order matters. A day with no cash-register openings always shows the first
            // message, even if the sales list is not empty. The "no sales" message appears only
            // when there was an opening and ventas is empty. Only in the remaining case are the
            // sale count and totalVentas shown.
            when {
                !estado.hayAperturas -> EmptyStateView(
                    icon = AppIcons.AccountBalanceWallet,
                    title = "No hubo aperturas de caja registradas.",
                    description = "",
                    modifier = Modifier.heightIn(max = 260.dp),
                )

                actividad.ventas.isEmpty() -> EmptyStateView(
                    icon = AppIcons.ShoppingCart,
                    title = "Hubo apertura de caja, pero sin ventas registradas.",
                    description = "",
                    modifier = Modifier.heightIn(max = 260.dp),
                )

                else -> {
                    AppText(
                        text = "Ventas (${actividad.ventas.size})",
                        style = AppTheme.typography.labelLarge,
                    )
                    AppText(
                        text = formatCurrencyWithSymbol(actividad.totalVentas),
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * Both groups always draw their header with count and total, even when their list is empty. The
 * empty-state view is added below them only when both sales and purchases are empty.
 */
@Composable
private fun ActividadHoyCard(
    actividad: ActividadHoy,
    modifier: Modifier = Modifier,
) {
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            AppText(text = "Actividad de hoy", style = AppTheme.typography.titleMedium)
            AppText(
                text = actividad.fecha.formatoFecha(),
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            AppDivider()
            ActividadGrupo(
                "Ventas",
                actividad.ventas,
                actividad.totalVentas
            )
            AppDivider()
            ActividadGrupo(
                "Compras",
                actividad.compras,
                actividad.totalCompras
            )
            if (actividad.ventas.isEmpty() && actividad.compras.isEmpty()) {
                EmptyStateView(
                    icon = AppIcons.ShoppingCart,
                    title = "Sin movimientos hoy",
                    description = "",
                    modifier = Modifier.heightIn(max = 230.dp),
                )
            }
        }
    }
}

/**
 * Emits the header row and the entry rows directly into the caller's Column with no wrapper, so
 * the caller's spacing applies between every row. The header count uses the full list size while
 * at most three entries are listed. For example, five sales show "Ventas (5)" above three rows.
 * The total is passed in separately and is not summed from items.
 */
@Composable
private fun ActividadGrupo(
    label: String,
    items: List<ActividadItem>,
    total: Decimal,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        AppText(
            "$label (${items.size})",
            style = AppTheme.typography.labelLarge
        )
        AppText(
            formatCurrencyWithSymbol(total),
            style = AppTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // Only the first three entries are listed.
    items.take(3).forEach { item ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Builds a 24-hour time from the entry timestamp, padding hour and minute to two
            // digits. For example, 9:05 becomes "09:05". Seconds are dropped.
            val hora =
                "${
                    item.fecha.hour.toString().padStart(2, '0')
                }:${item.fecha.minute.toString().padStart(2, '0')}"
            // The counterparty text takes the remaining width through weight 1 and is cut to one
            // line with an ellipsis, so the amount on the right stays visible.
            AppText(
                text = "$hora  ${item.contraparte}",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                text = formatCurrencyWithSymbol(item.monto),
                style = AppTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Pads day and month to two digits and leaves the year unpadded. For example, day 5 of month 3
 * starts with "05/03/" followed by the year. month.number turns the Month value into its number
 * from 1 to 12.
 */
fun LocalDate.formatoFecha(): String {
    val d = day.toString().padStart(2, '0')
    val m = month.number.toString().padStart(2, '0')
    val y = year
    return "$d/$m/$y"
}

/**
 * Builds a sample state for the design preview. It copies an empty summary and overrides only the
 * sales, count, profit and expense figures, uses an empty activity, and marks the day as having an
 * opening and an open shift.
 */
@Preview
@Composable
private fun DashboardFinancieroPreview() {
    TiendaAppSaaSTheme {
        // The four empty lambdas fill the callback parameters that this screen-level composable
        // takes after the state.
        DashboardFinancieroScreenContent(
            state = DashboardFinancieroUiState(
                resumen = ResumenFinanciero.vacio(LocalDate(2026, 10, 19)).copy(
                    ventasTotal = Decimal("12500.25"),
                    cantidadVentas = 18,
                    utilidadBruta = Decimal("4500.25"),
                    gastos = Decimal("700"),
                    utilidadNeta = Decimal("3800.25"),
                ),
                actividad = ActividadHoy.vacia(LocalDate(2026, 10, 19)),
                estadoDia = EstadoDia(hayAperturas = true, turnoAbierto = true),
                cargaInicial = true,
            ),
            {},
            {},
            {},
            {},
        )
    }
}
