/*
 * Shows a period's income statement: a loss card when net profit is negative, an empty state when
 * there are no sales, and otherwise bars plus a legend for cost of sales, expenses and net profit.
 * EstadoResultadosChart builds three segments in a fixed order, each with its percentage of total
 * sales. It picks the stacked or row layout through esRepartoDeVentas and passes both to
 * BarrasResultados. BarrasResultados turns the measured canvas size into one rectangle per
 * segment. It uses those rectangles both to draw the bars and to find the bar under the pointer
 * for the tooltip.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.AppChartTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.appChartHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView

@Composable
fun EstadoResultadosChart(resumen: ResumenFinanciero, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    // The loss check runs before the sales check, so a period with a loss and no sales shows the
    // loss card, not the empty state.
    if (resumen.utilidadNeta.signum() < 0) {
        AppSurface(
            modifier = modifier.fillMaxWidth(),
            color = cs.errorContainer,
            contentColor = cs.onErrorContainer,
        ) {
            Column(
                modifier = Modifier.padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppIcon(AppIcons.info, null)
                    AppText(text = "El periodo cerró en pérdida", style = AppTheme.typography.labelLarge)
                }
                AppText(text = "Utilidad neta", style = AppTheme.typography.bodySmall)
                AppText(text = formatCurrencyWithSymbol(resumen.utilidadNeta), style = AppTheme.typography.titleMedium)
            }
        }
        return
    }
    // Zero or negative sales end here, so the percentages below are only computed against a
    // positive ventasTotal.
    if (resumen.ventasTotal.signum() <= 0) {
        EmptyStateView(
            icon = AppIcons.accountBalance,
            title = "Sin ventas en el periodo",
            description = "",
            modifier = modifier.heightIn(max = Dimens.chartHeight),
        )
        return
    }

    // The order of this list sets the legend order, the left-to-right order of the stacked bars
    // and the top-to-bottom order of the rows. BarrasResultados also maps rectangles back to
    // segments by this index.
    val segmentos = listOf(
        SegmentoResultado(
            label = "Costo de ventas",
            monto = resumen.costoVentas,
            porcentaje = porcentajeGrafica(resumen.costoVentas, resumen.ventasTotal),
            color = cs.onSurface.copy(alpha = 0.42f),
        ),
        SegmentoResultado(
            label = "Gastos",
            monto = resumen.gastos,
            porcentaje = porcentajeGrafica(resumen.gastos, resumen.ventasTotal),
            color = cs.onSurface.copy(alpha = 0.18f),
        ),
        SegmentoResultado(
            label = "Utilidad neta",
            monto = resumen.utilidadNeta,
            porcentaje = porcentajeGrafica(resumen.utilidadNeta, resumen.ventasTotal),
            color = cs.primary,
        ),
    )

    // The same flag picks the heading text below and the bar layout in BarrasResultados.
    val apilada = esRepartoDeVentas(resumen)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = if (apilada) "De cada venta de ${formatCurrencyWithSymbol(resumen.ventasTotal)}" else "Del periodo seleccionado",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )

        BarrasResultados(segmentos = segmentos, apilada = apilada)

        segmentos.forEach { segmento ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(Dimens.chartLegendSize).background(segmento.color, AppTheme.shapes.extraSmall))
                AppText(
                    text = segmento.label,
                    modifier = Modifier.weight(1f),
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
                // porcentaje is nullable; when it is null the legend row shows the amount without
                // a percentage.
                segmento.porcentaje?.let {
                    AppText(text = "$it%", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
                }
                // The net-profit row is highlighted by comparing its label with the literal used
                // when the segment was built, so both strings must change together.
                AppText(
                    text = formatCurrencyWithSymbol(segmento.monto),
                    modifier = Modifier.weight(1f),
                    color = if (segmento.label == "Utilidad neta") cs.primary else cs.onSurface,
                    fontWeight = if (segmento.label == "Utilidad neta") FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Draws the segments as stacked or row bars on a Canvas and shows a hover tooltip for the bar
 * under the pointer.
 */
@Composable
private fun BarrasResultados(segmentos: List<SegmentoResultado>, apilada: Boolean) {
    val cs = AppTheme.colorScheme
    val track = ChartColors.paleta().track
    // Keyed on segmentos and apilada, so new data or a layout switch drops the previous hover
    // position.
    var pointer by remember(segmentos, apilada) { mutableStateOf<Offset?>(null) }
    // Starts at zero, so the first pass yields zero-size rectangles. onSizeChanged then stores the
    // real size and triggers a recomposition with usable geometry.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // The space between bars, in pixels, is twice the border width.
    val gap = with(LocalDensity.current) { Dimens.borderWidth.toPx() } * 2
    val valores = escalaGrafica(segmentos.map { it.monto })
    // Geometría única compartida por el dibujo y el mapeo de hover,
    // para que el tooltip coincida con la barra bajo el puntero.
    val rectangles = if (apilada) {
        // Only positive values get a gap after them. For example, a width of 300, a gap of 4 and
        // values 60, 10, 30 give usable = 292 and widths 175.2, 29.2 and 87.6, with x advancing by
        // each width plus 4.
        val positiveCount = valores.count { it > 0f }
        val usable = (canvasSize.width - gap * (positiveCount - 1).coerceAtLeast(0)).coerceAtLeast(0f)
        // A non-positive sum falls back to 1 so the division below never divides by zero.
        val total = valores.sum().takeIf { it > 0f } ?: 1f
        var x = 0f
        valores.map { value ->
            val width = usable * value / total
            // A value that is not positive still gets a rectangle at the current x, but x does not
            // advance, so the next bar starts in the same place.
            Rect(x, 0f, x + width, canvasSize.height.toFloat()).also { if (value > 0f) x += width + gap }
        }
    } else {
        // The scale always includes zero. For example, values -20 and 60 give a range of 80, and
        // on a width of 300 the zero line sits at 75. The bar for -20 then spans 0 to 75.
        val maxValue = valores.maxOrNull()?.coerceAtLeast(0f) ?: 0f
        val minValue = valores.minOrNull()?.coerceAtMost(0f) ?: 0f
        val range = (maxValue - minValue).takeIf { it > 0f } ?: 1f
        val zero = (-minValue / range) * canvasSize.width
        // Each segment gets an equal horizontal band, and its rectangle is inset by the gap at the
        // top and bottom.
        val row = canvasSize.height.toFloat() / segmentos.size
        valores.mapIndexed { index, value ->
            val end = zero + (value / range) * canvasSize.width
            Rect(minOf(zero, end), (index * row) + gap, maxOf(zero, end), ((index + 1) * row) - gap)
        }
    }
    // The first rectangle with positive width that contains the pointer is selected. The result is
    // null when there is no pointer or no hit.
    val selected = pointer?.let { point -> rectangles.indexOfFirst { it.right - it.left > 0f && it.contains(point) }.takeIf { it >= 0 } }
    Box(Modifier.fillMaxWidth()) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (apilada) Dimens.chartStackHeight else Dimens.chartRowHeight * segmentos.size)
                .onSizeChanged { canvasSize = it }
                .appChartHover { pointer = it }
                .semantics {
                    // Screen readers get every segment's label and amount, separated by
                    // semicolons, since the bars have no text.
                    contentDescription = segmentos.joinToString("; ") {
                        "${it.label} ${formatCurrencyWithSymbol(it.monto)}"
                    }
                },
        ) {
            rectangles.forEachIndexed { index, rect ->
                if (rect.right - rect.left <= 0f || rect.bottom - rect.top <= 0f) return@forEachIndexed
                // The radius is capped at half the shorter side, so thin bars still get valid
                // rounded corners.
                val radius = CornerRadius(minOf(Dimens.spaceSmall.toPx(), minOf((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2)))
                // In row mode a full-width track is drawn behind each bar first, so the bar sits
                // on top of it.
                if (!apilada) drawRoundRect(track, Offset(0f, rect.top), Size(size.width, rect.bottom - rect.top), radius)
                drawRoundRect(segmentos[index].color, rect.topLeft, rect.size, radius)
                // Outlines the hovered bar with a stroke as wide as the border.
                if (selected == index) drawRoundRect(cs.onSurfaceVariant, rect.topLeft, rect.size, radius, Stroke(Dimens.borderWidth.toPx()))
            }
        }
        // The tooltip shows the label, the formatted amount and, when present, the percentage.
        // With nothing selected the list is empty.
        val lines = selected?.let {
            val segmento = segmentos[it]
            listOfNotNull(segmento.label, formatCurrencyWithSymbol(segmento.monto), segmento.porcentaje?.let { percent -> "$percent%" })
        }.orEmpty()
        // The pointer position is passed only while a bar is selected.
        AppChartTooltip(position = if (selected != null) pointer else null, lines = lines)
    }
}

/**
 * Profit case in which cost, expenses and profit (7125 + 3750 + 4125) add up exactly to the 15000
 * in sales.
 */
@Preview
@Composable
private fun EstadoResultadosChartPreview() = TiendaAppSaaSTheme {
    EstadoResultadosChart(
        ResumenFinanciero.vacio().copy(
            ventasTotal = Decimal("15000.00"),
            costoVentas = Decimal("7125.00"),
            gastos = Decimal("3750.00"),
            utilidadNeta = Decimal("4125.00"),
        ),
    )
}

/**
 * The same chart in the dark theme, with 60 + 10 + 30 adding up to 100 in sales.
 */
@Preview
@Composable
private fun EstadoResultadosChartDarkPreview() = TiendaAppSaaSTheme(ThemeMode.DARK) {
    EstadoResultadosChart(
        ResumenFinanciero.vacio().copy(
            ventasTotal = Decimal("100"),
            costoVentas = Decimal("60"),
            gastos = Decimal("10"),
            utilidadNeta = Decimal("30"),
        ),
    )
}

/**
 * Net profit of -1000 is below zero, so this preview shows the loss card and no bars.
 */
@Preview
@Composable
private fun EstadoResultadosPerdidaPreview() = TiendaAppSaaSTheme {
    EstadoResultadosChart(
        ResumenFinanciero.vacio().copy(
            ventasTotal = Decimal("10000"),
            costoVentas = Decimal("8000"),
            gastos = Decimal("3000"),
            utilidadNeta = Decimal("-1000"),
        ),
    )
}
