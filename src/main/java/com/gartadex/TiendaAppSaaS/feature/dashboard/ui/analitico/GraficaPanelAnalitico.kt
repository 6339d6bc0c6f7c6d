/*
 * Renders the dashboard's sales chart from a PanelAnaliticoUiState. It returns early with a
 * shimmer, an error view or an empty-state message; otherwise it computes the axis scale, paddings
 * and labels and draws on a Canvas. For HOY the series is a smoothed line with an optional
 * comparison line; for other ranges each point becomes a rounded bar, optionally paired with a
 * previous-period bar. The scale is built from serie + serieComparada, so comparison point i reads
 * valores[serie.size + i]. The hover offset is shared state: the Canvas draws the crosshair from
 * it and the tooltip overlay rebuilds the same band geometry from canvasSize.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PeriodoFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.AppChartTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.appChartHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

import kotlin.math.ceil
import kotlin.math.max

/**
 * Indexed by month ordinal (0 is January) for ANIO labels, so it must keep twelve entries in
 * calendar order.
 */
val mesesCortos = listOf("ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic")

/**
 * Gráfica principal del panel. En Hoy dibuja una línea suavizada; en los demás
 * periodos, una barra por punto de la serie. Muestra un tooltip al pasar el puntero.
 */
@Composable
fun GraficaPanelAnalitico(
    state: PanelAnaliticoUiState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    chartHeight: Dp = 300.dp
) {
    // When seriePeriodo is null the selected period is used. Comparison data is paired only when
    // the loaded series belongs to the selected period; otherwise no previous values are drawn.
    val periodoSerie = state.seriePeriodo ?: state.periodo
    val serie = state.serie
    val serieComparada = if (state.comparando && periodoSerie == state.periodo) {
        // Trimming keeps the previous series from having more points than the current one, e.g. 12
        // previous months against 10 current points keeps 10; a shorter previous series stays
        // shorter.
        state.seriePrevia.take(serie.size)
    } else {
        emptyList()
    }

    // The shimmer appears only while loading with nothing to show; an existing series keeps
    // rendering during a reload.
    if (state.isLoadingSerie && serie.isEmpty()) {
        ShimmerBlock(height = chartHeight)
        return
    }
    // An error is checked before emptiness and drawing, so it replaces any series already loaded.
    state.serieError?.let { mensaje ->
        ErrorStateView(
            title = "No se pudo cargar la gráfica",
            description = mensaje,
            onRefresh = onRetry,
            isRefreshing = state.isLoading,
            modifier = modifier.heightIn(max = 300.dp)
        )
        return
    }
    if (serie.isEmpty()) {
        val estadoDia = state.estadoDia
        // The day-specific messages apply only to HOY when estadoDia is known; every other case
        // falls back to the generic message.
        val mensajeVacio = when {
            periodoSerie.rango == RangoFecha.HOY && estadoDia != null && !estadoDia.hayAperturas ->
                "No hubo aperturas de caja registradas."
            periodoSerie.rango == RangoFecha.HOY && estadoDia != null && estadoDia.hayAperturas ->
                "Hubo apertura de caja, pero sin ventas registradas."
            else -> "Sin ventas en este rango"
        }
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(chartHeight),
            contentAlignment = Alignment.Center
        ) {
            AppText(
                text = mensajeVacio,
                color = AppTheme.colorScheme.onSurfaceVariant
            )
        }
        return
    }

    val colorScheme = AppTheme.colorScheme
    val timeFrame = periodoSerie.rango
    val chartColors = ChartColors.paleta()
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = AppTheme.typography.labelSmall.copy(color = colorScheme.onSurfaceVariant)
    val density = LocalDensity.current
    val topPadding = with(density) { Dimens.spaceLarge.toPx() }

    val bottomPadding = with(density) { Dimens.chartAxisHeight.toPx() }
    val rightPadding = with(density) { Dimens.spaceLarge.toPx() }
    val labelSpacing = with(density) { Dimens.spaceMedium.toPx() }

    // La cantidad de intervalos y la separación mínima entre marcas dependen de la
    // altura disponible para evitar etiquetas superpuestas.
    val labelHeight = textMeasurer.measure("0", labelStyle).size.height
    // Clamping to 1px avoids a zero or negative divisor when chartHeight is smaller than the top
    // and bottom paddings together.
    val availablePlotHeight =
        with(density) { chartHeight.toPx() - topPadding - bottomPadding }.coerceAtLeast(1f)
    // Each interval needs room for a label plus extra spacing; e.g. a 200px plot with 30px labels
    // and 40px spacing gives 200 / 70 = 2.85, truncated to 2, then clamped into 2..5.
    val maxIntervals = (
        availablePlotHeight /
                (
                    labelHeight +
                        with(density) { Dimens.spaceExtraLarge.toPx() }
                    )
        ).toInt()
        .coerceIn(2, 5)
    // The separation is a fraction of the plot height: (30 + 16) / 200 = 0.23. It is capped at
    // 0.45.
    val minTickSeparation = ((labelHeight + labelSpacing) / availablePlotHeight).coerceIn(0f, 0.45f)
    // The scale is recomputed only when one of these keys changes. Its valores list follows the
    // concatenated list: current points first, then comparison points.
    val escala = remember(serie, serieComparada, maxIntervals, minTickSeparation) {
        escalaEjeFinanciero(
            puntos = serie + serieComparada,
            maxIntervalos = maxIntervals,
            separacionMinima = minTickSeparation
        )
    }
    val valores = escala.valores
    val tickLayouts = escala.marcas.map { textMeasurer.measure(it.etiqueta, labelStyle) }
    // El margen izquierdo se ajusta al ancho de la etiqueta más larga del eje.
    val leftPadding = tickLayouts.maxOf { it.size.width } + labelSpacing * 2
    val hoy = state.hoy
    // Today is highlighted only in SEMANA and MES, and only when today's point is real.
    val resaltarHoy = periodoSerie.rango in listOf(RangoFecha.SEMANA, RangoFecha.MES) &&
        serie.any { it.fecha == hoy && it.esReal }
    // The peak is the highest real point, excluding today when today is highlighted. maxByOrNull
    // keeps the first of equal maxima. The result is null when no point qualifies or the maximum
    // is 0.
    val indicePico = serie.indices
        .filter { serie[it].esReal && (!resaltarHoy || serie[it].fecha != hoy) }
        .maxByOrNull { valores[it] }
        ?.takeIf { valores[it] > 0f }

    // The size is kept so the tooltip, which lives outside the DrawScope, can rebuild the plot
    // geometry.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // Keyed on the series, so a stale hover position is cleared whenever new data arrives.
    var hoverOffset by remember(serie, serieComparada) { mutableStateOf<Offset?>(null) }
    // The progress restarts at 0 for each new series here, so values grow from the baseline over
    // 400 ms.
    val progreso = remember { Animatable(0f) }
    // snapTo(0f) comes first, so a new series always animates from the baseline even if an earlier
    // animation had finished.
    LaunchedEffect(serie, serieComparada) {
        progreso.snapTo(0f)
        progreso.animateTo(1f, animationSpec = tween(400))
    }
    val animationProgress = progreso.value

    // Labels come from the point's own label for HOY, from the short month name for ANIO, and from
    // the day of month otherwise.
    val labels = serie.map { punto ->
        when (timeFrame) {
            RangoFecha.HOY -> punto.etiqueta
            RangoFecha.ANIO -> mesesCortos[punto.fecha.month.ordinal]
            else -> punto.fecha.day.toString()
        }
    }

    // Returns the centre of a band; e.g. index 2, left 92, band 50 gives 92 + 50 × 2.5 = 217.
    fun xPlot(index: Int, left: Float, band: Float): Float = left + band * (index + 0.5f)
    fun yValue(index: Int, origin: Float, bottom: Float): Float {
        // The ratio is clamped to 0..1 and scaled by the animation progress. With value 750,
        // maximo 800, bottom 250 and origin 24, the result is 250 − 0.9375 × 226 ≈ 38.1 at full
        // progress. At progress 0 it equals bottom.
        val ratio = (valores[index] / escala.maximo).coerceIn(0f, 1f)
        return bottom - ratio * (bottom - origin) * animationProgress
    }

    fun DrawScope.dibujarSerie(
        origin: Float,
        bottom: Float,
        left: Float,
        band: Float,
        serieMostrada: List<SerieFinancieraPunto>,
        offset: Int,
        color: Color,
        conArea: Boolean
    ) {
        // Non-real points are dropped, so the curve joins the real points on either side of a gap.
        // x uses the index within the shown list, while y reads valores at offset + index.
        val puntos = serieMostrada.take(serie.size).mapIndexedNotNull { index, punto ->
            if (!punto.esReal) return@mapIndexedNotNull null
            Offset(xPlot(index, left, band), yValue(offset + index, origin, bottom))
        }
        if (puntos.isEmpty()) return
        val path = Path().also { curvaSuave(it, puntos) }
        // The fill needs at least two points. The path is closed down to the baseline under the
        // last and first points and filled with a gradient fading from 22% alpha to transparent.
        if (conArea && puntos.size > 1) {
            val area = Path().also {
                it.addPath(path)
                it.lineTo(puntos.last().x, bottom)
                it.lineTo(puntos.first().x, bottom)
                it.close()
            }
            drawPath(
                area,
                Brush.verticalGradient(listOf(color.copy(alpha = 0.22f), color.copy(alpha = 0f)), origin, bottom)
            )
        }
        drawPath(path, color, style = Stroke(width = 2.5.dp.toPx()))
        // A lone point yields only a moveTo, which strokes nothing visible, so it is marked with a
        // dot instead.
        if (puntos.size == 1) drawCircle(color, radius = 4.dp.toPx(), center = puntos.first())
    }

    fun DrawScope.dibujarGrafica() {
        val left = leftPadding
        val right = size.width - rightPadding
        val origin = topPadding
        val bottom = size.height - bottomPadding
        // With 7 points across 460px, each band is about 65.7px. The 1px floor keeps later
        // divisions and positions finite on very narrow canvases.
        val band = ((right - left) / serie.size).coerceAtLeast(1f)
        escala.marcas.forEachIndexed { tickIndex, tick ->
            val y = bottom - tick.valor / escala.maximo * (bottom - origin)
            val separador = chartColors.track
            drawLine(separador, Offset(left, y), Offset(right, y), strokeWidth = 1.dp.toPx())
            // When amounts are hidden, the grid lines are still drawn but their value labels are
            // not.
            if (state.mostrarMontos) {
                val text = tickLayouts[tickIndex]
                drawText(text, topLeft = Offset(left - text.size.width - labelSpacing, y - text.size.height / 2f))
            }
        }

        // The clip allows 10dp above the plot for the stroke and end dots near the maximum, and
        // 1px below the baseline.
        clipRect(left = left, top = origin - 10.dp.toPx(), right = right, bottom = bottom + 1f) {
            if (timeFrame == RangoFecha.HOY) {
                // La serie comparada se dibuja primero para quedar detrás de la actual.
                if (serieComparada.isNotEmpty()) {
                    dibujarSerie(
                        origin,
                        bottom,
                        left,
                        band,
                        serieComparada,
                        serie.size,
                        colorScheme.tertiary.copy(alpha = 0.55f),
                        false
                    )
                }
                dibujarSerie(origin, bottom, left, band, serie, 0, colorScheme.primary, true)
                // The live marker, a ring on the last real point, is drawn only when the series is
                // anchored on today and the day reports an open shift.
                if (periodoSerie.ancla == hoy && state.estadoDia?.turnoAbierto == true) {
                    val ultimo = serie.indexOfLast { it.esReal }
                    if (ultimo >= 0) {
                        val point = Offset(xPlot(ultimo, left, band), yValue(ultimo, origin, bottom))
                        drawCircle(colorScheme.primary, 6.dp.toPx(), point)
                        drawCircle(colorScheme.surface, 3.dp.toPx(), point)
                    }
                }
            } else {
                serie.forEachIndexed { index, point ->
                    val conComparacion = serieComparada.isNotEmpty()
                    // Paired bars each take 29% of the band; a single bar takes 55%. With a 50px
                    // band, paired bars are 14.5px wide: the current bar ends at the band centre
                    // and the previous bar starts 1dp to its right.
                    val barWidth = band * if (conComparacion) 0.29f else 0.55f
                    // Colour priority is today first, then the peak, then a faded primary for all
                    // other bars.
                    val color = when {
                        resaltarHoy && point.fecha == hoy -> colorScheme.primary
                        indicePico == index -> chartColors.entrada
                        else -> colorScheme.primary.copy(alpha = 0.45f)
                    }
                    if (conComparacion) {
                        val previo = serieComparada.getOrNull(index)?.takeIf(SerieFinancieraPunto::esReal)
                        if (previo != null) {
                            // Previous-period values sit after the current ones in valores, hence
                            // the serie.size offset.
                            val previousTop = yValue(serie.size + index, origin, bottom)
                            drawRoundRect(
                                color = colorScheme.tertiary.copy(alpha = 0.38f),
                                topLeft = Offset(xPlot(index, left, band) + 1.dp.toPx(), previousTop),
                                size = Size(barWidth, (bottom - previousTop).coerceAtLeast(1.dp.toPx())),
                                cornerRadius = CornerRadius(2.dp.toPx())
                            )
                        }
                    }
                    if (point.esReal) {
                        val barTop = yValue(index, origin, bottom)
                        val barLeft = xPlot(index, left, band) - if (conComparacion) barWidth else barWidth / 2
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(barLeft, barTop),
                            size = Size(barWidth, (bottom - barTop).coerceAtLeast(1.dp.toPx())),
                            cornerRadius = CornerRadius(2.dp.toPx())
                        )
                    }
                }
            }
        }

        // Labels are spaced at least 48dp apart. With 96px per 48dp and a 20px band, the stride is
        // ceil(4.8) = 5, so indices 0, 5, 10… get labels.
        val labelStride = max(ceil(48.dp.toPx() / band).toInt(), 1)
        serie.indices.forEach { index ->
            val debePintarse = index % labelStride == 0 ||
                index == serie.lastIndex && serie.lastIndex % labelStride >= labelStride / 2
            if (!debePintarse) return@forEach
            val label = textMeasurer.measure(labels[index], labelStyle)
            drawText(
                textLayoutResult = label,
                topLeft = Offset(xPlot(index, left, band) - label.size.width / 2, bottom + 8.dp.toPx())
            )
        }
        hoverOffset?.let { offset ->
            if (offset.x in left..right && offset.y in origin..bottom) {
                // The hovered band is found by truncating the offset divided by the band width,
                // clamped into the valid indices; non-real points get no crosshair.
                val index = ((offset.x - left) / band).toInt().coerceIn(serie.indices)
                if (serie[index].esReal) {
                    val x = xPlot(index, left, band)
                    drawLine(
                        colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                        Offset(x, origin),
                        Offset(x, bottom),
                        strokeWidth = 1.dp.toPx()
                    )
                    drawCircle(
                        colorScheme.primary,
                        4.dp.toPx(),
                        Offset(x, yValue(index, origin, bottom))
                    )
                }
            }
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(chartHeight)
                    .onSizeChanged { canvasSize = it }
                    .appChartHover { hoverOffset = it }
                    .semantics { contentDescription = "Ventas ${periodoSerie.inicio} al ${periodoSerie.fin}" }
            ) {
                dibujarGrafica()
            }
            // This repeats the band math of dibujarGrafica from canvasSize, so both must change
            // together. Before the first layout the size is zero, the ranges are empty and the
            // index is null.
            val tooltipIndex = hoverOffset?.let { offset ->
                val left = leftPadding
                val right = canvasSize.width.toFloat() - rightPadding
                val top = topPadding
                val bottom = canvasSize.height.toFloat() - bottomPadding
                if (offset.x !in left..right || offset.y !in top..bottom) return@let null
                val band = ((right - left) / serie.size).coerceAtLeast(1f)
                ((offset.x - left) / band).toInt().coerceIn(serie.indices)
            }
            if (tooltipIndex != null && serie[tooltipIndex].esReal) {
                AppChartTooltip(
                    position = hoverOffset,
                    lines = buildList {
                        // The point's own label is appended only for HOY; other ranges show just
                        // the date.
                        add("${fechaPanel(serie[tooltipIndex].fecha)} ${if (timeFrame == RangoFecha.HOY) serie[tooltipIndex].etiqueta else ""}")
                        if (state.mostrarMontos) {
                            add("Ventas ${serie[tooltipIndex].ventas.formatCurrencyWithSymbol()}")
                            // The comparison line appears only when the previous series has a real
                            // point at the same index.
                            serieComparada.getOrNull(tooltipIndex)
                                ?.takeIf(SerieFinancieraPunto::esReal)
                                ?.let { previo ->
                                    add("vs. ${fechaPanel(previo.fecha)} ${previo.ventas.formatCurrencyWithSymbol()}")
                                }
                        }
                    }
                )
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
        ) {
            AppText(
                text = "Ventas",
                color = colorScheme.primary,
                style = AppTheme.typography.labelSmall
            )
            if (state.comparando) {
                AppText(
                    text = "Comparado",
                    color = colorScheme.tertiary,
                    style = AppTheme.typography.labelSmall
                )
            }
            // The Hoy and Pico legend entries match colours used only by the bar ranges, so they
            // are hidden for HOY.
            if (timeFrame != RangoFecha.HOY) {
                if (resaltarHoy) {
                    AppText(
                        text = "Hoy",
                        color = colorScheme.primary,
                        style = AppTheme.typography.labelSmall
                    )
                }
                if (indicePico != null) {
                    AppText(
                        text = "Pico",
                        color = chartColors.entrada,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/** Une los puntos con curvas cúbicas de Bézier cuyos controles salen de los puntos vecinos. */
private fun curvaSuave(path: Path, points: List<Offset>) {
    if (points.isEmpty()) return
    path.moveTo(points.first().x, points.first().y)

    // Each iteration draws the segment from index to index + 1. At the ends, the missing previous
    // or following neighbour is clamped to the nearest existing point.
    for (index in 0 until points.lastIndex) {
        val previous = points[max(index - 1, 0)]
        val current = points[index]
        val next = points[index + 1]
        val following = points[(index + 2).coerceAtMost(points.lastIndex)]
        // Each control point moves one sixth of the neighbour-to-neighbour difference, which is
        // the uniform Catmull-Rom to Bézier form. With previous (0,100), current (10,80) and next
        // (20,60), the first control is (13.33, 73.33).
        val firstControlX = current.x + (next.x - previous.x) / 6f
        val firstControlY = current.y + (next.y - previous.y) / 6f
        val secondControlX = next.x - (following.x - current.x) / 6f
        val secondControlY = next.y - (following.y - current.y) / 6f
        path.cubicTo(
            firstControlX,
            firstControlY,
            secondControlX,
            secondControlY,
            next.x,
            next.y
        )
    }
}

@Preview(name = "Eje automático en miles", widthDp = 640, heightDp = 360)
@Composable
private fun GraficaMilesPreview() {
    val hoy = kotlinx.datetime.LocalDate(2026, 10, 25)
    val periodo = PeriodoFinanciero(RangoFecha.SEMANA, hoy)
    // The amounts are decimal strings, one per day starting at the period's first day.
    val montos = listOf("10500", "18000", "12000", "6500", "13000", "9500", "4000")
    TiendaAppSaaSTheme {
        GraficaPanelAnalitico(
            state = PanelAnaliticoUiState(
                hoy = hoy,
                periodo = periodo,
                seriePeriodo = periodo,
                serie = montos.mapIndexed { index, monto ->
                    SerieFinancieraPunto(periodo.inicio.plus(index, kotlinx.datetime.DateTimeUnit.DAY), "", Decimal(monto), Decimal.ZERO, Decimal.ZERO)
                }
            ),
            onRetry = {},
            chartHeight = 320.dp
        )
    }
}

@Preview(name = "Eje anual en millones y comparación", widthDp = 640, heightDp = 360)
@Composable
private fun GraficaMillonesPreview() {
    val hoy = kotlinx.datetime.LocalDate(2026, 10, 20)
    val periodo = PeriodoFinanciero(RangoFecha.ANIO, hoy)
    // The last two months are zero, and the sixth constructor argument is true only for the first
    // ten months.
    val meses = listOf("300000", "560000", "940000", "760000", "1100000", "1300000", "1000000", "1400000", "1800000", "1650000", "0", "0")
    TiendaAppSaaSTheme {
        GraficaPanelAnalitico(
            state = PanelAnaliticoUiState(
                hoy = hoy,
                periodo = periodo,
                seriePeriodo = periodo,
                serie = meses.mapIndexed { index, monto ->
                    SerieFinancieraPunto(kotlinx.datetime.LocalDate(2026, index + 1, 1), "", Decimal(monto), Decimal.ZERO, Decimal.ZERO, index < 10)
                },
                comparando = true,
                seriePrevia = (1..12).map { mes ->
                    SerieFinancieraPunto(kotlinx.datetime.LocalDate(2025, mes, 1), "", Decimal("1200000"), Decimal.ZERO, Decimal.ZERO)
                }
            ),
            onRetry = {},
            chartHeight = 320.dp
        )
    }
}

@Preview(name = "Centenas completas y techo real", widthDp = 400, heightDp = 300)
@Composable
private fun GraficaCentenasPreview() {
    val hoy = kotlinx.datetime.LocalDate(2026, 10, 25)
    val periodo = PeriodoFinanciero(RangoFecha.SEMANA, hoy)
    // Small amounts exercise the axis with hundreds and a 260dp chart height.
    val montos = listOf("100", "500", "350", "750", "400", "600", "250")
    TiendaAppSaaSTheme {
        GraficaPanelAnalitico(
            state = PanelAnaliticoUiState(
                hoy = hoy,
                periodo = periodo,
                seriePeriodo = periodo,
                serie = montos.mapIndexed { index, monto ->
                    SerieFinancieraPunto(periodo.inicio.plus(index, kotlinx.datetime.DateTimeUnit.DAY), "", Decimal(monto), Decimal.ZERO, Decimal.ZERO)
                }
            ),
            onRetry = {},
            chartHeight = 260.dp
        )
    }
}

/**
 * Day and month are zero-padded to two digits and the month comes from ordinal + 1, so day 5 of
 * month 3 renders as "05/03/" followed by the year.
 */
fun fechaPanel(date: LocalDate): String =
    "${date.day.toString().padStart(2, '0')}/${(date.month.ordinal + 1).toString().padStart(2, '0')}/${date.year}"
