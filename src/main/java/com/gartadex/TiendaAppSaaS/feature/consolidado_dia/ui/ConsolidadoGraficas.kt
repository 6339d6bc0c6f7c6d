/*
 * Renders the consolidated-day chart cards: a payment-method donut with a legend, a cash in/out
 * comparison ending in the closing difference, and a stacked bar for each closed shift split by
 * payment method. Each public card wraps its chart in TarjetaConsolidado with an icon, a title and
 * a subtitle, and hands the chart a palette from ChartColors.paleta(). The charts read Decimal
 * amounts from ConsolidadoDia and convert them to Float proportions with escalaGrafica. Canvas
 * draws those proportions, while the text rows show the formatted Decimal amounts. The method
 * colors come from the same palette fields in the donut, the shift bars and the compact legend.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.porcentajeGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

//region Tarjetas
@Composable
fun TarjetaVentasMetodo(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    // Card for the day's sales by payment method, drawn by GraficaVentasMetodo with a freshly
    // fetched palette.
    TarjetaConsolidado(AppIcons.donutLarge, "Ventas por método", "Cómo se cobró el día", modifier) {
        GraficaVentasMetodo(data, ChartColors.paleta())
    }
}

@Composable
fun TarjetaEntroSalio(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    TarjetaConsolidado(AppIcons.swapVert, "Entró y salió", "Efectivo que movió la caja", modifier) {
        GraficaCuadre(data, ChartColors.paleta())
    }
}

@Composable
fun TarjetaVentasCajero(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    TarjetaConsolidado(AppIcons.barChart, "Ventas por cajero", "Comparativa de turnos cerrados", modifier) {
        GraficaVentasCajero(data, ChartColors.paleta())
    }
}
//endregion

private fun arcoReportes(
    proporcionInicio: Float,
    proporcionArco: Float,
    colorArco: Color,
    drawScope: DrawScope,
) {
    // A proportion of zero or less draws nothing; without this check, the 0.8 degree trim below
    // would produce a negative sweep.
    if (proporcionArco <= 0f) return
    // Converts the dp stroke to pixels by multiplying by the screen density; for example, 12dp at
    // density 2.0 gives 24px.
    val stroke = Dimens.reportDonutStroke.value * drawScope.density
    // Angles start at -90 (twelve o'clock) and run clockwise. For example, start 0.25 and arc 0.5
    // give startAngle 0 and sweep 179.2. The bounds are inset by half the stroke on each side so
    // the round-capped stroke stays inside the canvas.
    drawScope.drawArc(
        color = colorArco,
        startAngle = -90f + proporcionInicio * 360f,
        sweepAngle = proporcionArco * 360f - 0.8f,
        useCenter = false,
        topLeft = Offset(stroke / 2f, stroke / 2f),
        size = Size(drawScope.size.width - stroke, drawScope.size.height - stroke),
        style = Stroke(width = stroke, cap = StrokeCap.Round),
    )
}

// One legend row: a color swatch, the label, the percentage and the formatted amount.
@Composable
private fun FilaLeyenda(
    color: Color,
    etiqueta: String,
    monto: Decimal,
    porcentaje: String?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(Dimens.chartLegendSize)
                .clip(AppTheme.shapes.extraSmall)
                .background(color)
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The label takes whatever width is left and is cut to one ellipsized line, so a long
        // label cannot push the percentage or the amount out of the row.
        AppText(
            etiqueta,
            Modifier.weight(1f),
            color = cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.bodySmall
        )
        // A null percentage shows a dash. The fixed 44dp width keeps the percentage column aligned
        // across all legend rows.
        AppText(
            text = porcentaje?.let { "$it%" } ?: "—",
            modifier = Modifier.width(44.dp),
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.End,
            style = ty.bodySmall.merge(TNUM)
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(
            text = monto.formatCurrencyWithSymbol(),
            color = cs.onSurface,
            fontWeight = FontWeight.Medium,
            style = ty.bodyMedium.merge(TNUM)
        )
    }
}

@Composable
internal fun GraficaVentasMetodo(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los cuatro métodos de pago con su color semántico de la paleta.
    val metodos = listOf(
        SegmentoMetodo("Efectivo", data.ventasEfectivo, paleta.efectivo),
        SegmentoMetodo("Tarjeta", data.ventasTarjeta, paleta.tarjeta),
        SegmentoMetodo("Transferencia", data.ventasTransferencia, paleta.transferencia),
        SegmentoMetodo("Crédito", data.ventasCredito, paleta.credito),
    )
    // Only methods with a positive amount are kept, so zero and negative amounts get neither a
    // ring segment nor a legend row. The same filtered list goes to escalaGrafica, so
    // proporciones[i] belongs to conMonto[i] by index.
    val conMonto = metodos.filter { it.monto.signum() > 0 }
    val proporciones = escalaGrafica(conMonto.map { it.monto })

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(
            modifier = Modifier.fillMaxWidth().height(Dimens.reportDonutSize),
            contentAlignment = Alignment.Center,
        ) {
            // Lleno: cada método con su color SEMÁNTICO fijo de la paleta.
            Canvas(modifier = Modifier.size(Dimens.reportDonutSize)) {
                // The full 360 degree track is drawn first in paleta.track, and the method arcs
                // are drawn over it.
                val trackStroke = Dimens.reportDonutStroke.value * density
                drawArc(
                    color = paleta.track, startAngle = 0f, sweepAngle = 360f, useCenter = false,
                    topLeft = Offset(trackStroke / 2, trackStroke / 2),
                    size = Size(size.width - trackStroke, size.height - trackStroke),
                    style = Stroke(width = trackStroke, cap = StrokeCap.Round),
                )
                // Segments are laid end to end. inicio advances by each proportion plus 0.008 of a
                // turn (2.88 degrees) of gap. For example, proportions 0.6 and 0.4 start at 0 and
                // at 0.608.
                var inicio = 0f
                proporciones.forEachIndexed { i, p ->
                    arcoReportes(inicio, p, conMonto[i].color, this)
                    inicio += p + 0.008f
                }
            }
            // Total al centro.
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                AppText(text = "Total", color = cs.onSurfaceVariant, style = ty.labelSmall)
                // The centre shows data.ventasTotal as given, not the sum of the positive method
                // amounts drawn on the ring.
                AppText(
                    text = formatCurrencyWithSymbol(data.ventasTotal),
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = ty.titleMedium.merge(TNUM),
                )
                AppText(text = "${data.cantidadVentas} ventas", color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
        }

        // Leyenda con % proporcional y monto.
        if (conMonto.isNotEmpty()) {
            // Percentages are taken against the sum of the shown positive amounts, not against
            // data.ventasTotal. porcentajeGrafica may return null, which the row shows as a dash.
            // Otherwise toFixed(0) formats the percentage with no decimals.
            val total = conMonto.fold(Decimal.ZERO) { acc, seg -> acc.mas(seg.monto) }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                conMonto.forEach { seg ->
                    val pct: String? = porcentajeGrafica(seg.monto, total)
                        ?.let { Decimal(it).toFixed(0) }
                    FilaLeyenda(seg.color, seg.etiqueta, seg.monto, pct)
                }
            }
        } else {
            // Shown when no method has a positive amount, which also leaves only the bare track on
            // the ring.
            TextoVacio("Sin ventas registradas este día.")
        }
    }
}

@Composable
private fun GraficaTopProductosPorUtilidad(
    top: List<ProductoUtilidad>,
    colors: ColorScheme,
    typography: Typography,
) {
    val utilidades = top.map { it.utilidadBruta }
    val proporciones = escalaGrafica(utilidades)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        top.forEachIndexed { i, producto ->
            FilaBarra(
                nombre = producto.nombre,
                valor = producto.utilidadBruta.formatCurrencyWithSymbol(),
                proporcion = proporciones[i],
                color = colors.primary,
                colors = colors,
                typography = typography,
            )
        }
        AppText(
            text = "Barras por utilidad bruta · valores = utilidad (puede ser negativa)",
            style = typography.labelSmall,
            color = colors.onSurfaceVariant,
        )
    }
}

// Cash reconciliation chart: entry and exit bars, expected versus declared cash,
// and a colored line with the net difference.
@Composable
internal fun GraficaCuadre(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography

    // entradas adds fondoInicial to the three cash entry fields, and salidas adds the four cash
    // exit fields. Both totals are Decimal, so no precision is lost before scaling.
    val entradas = data.fondoInicial.mas(data.entradaVentasEfectivo).mas(data.entradaAbonosEfectivo).mas(data.entradaOtrosEfectivo)
    val salidas = data.salidaComprasEfectivo.mas(data.salidaPagosComprasAntEfectivo).mas(data.salidaGastosEfectivo).mas(data.salidaOtrosEfectivo)
    // Both totals are scaled together and then divided by the larger one, so when that maximum is
    // positive the larger bar fills the full width. For example, scaled 0.8 and 0.2 become 1.0 and
    // 0.25. If the maximum is zero or less, both bars stay empty instead of dividing by it.
    val (fEntradas, fSalidas) = escalaGrafica(listOf(entradas, salidas)).let { s ->
        val m = s.max()
        if (m <= 0f) Pair(0f, 0f) else Pair(s[0] / m, s[1] / m)
    }

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        BarraComparativa("Entró", entradas, fEntradas, paleta.entrada, paleta.track)
        BarraComparativa("Salió", salidas, fSalidas, paleta.salida, paleta.track)

        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // Expected and declared cash appear as text only. The color argument tints just the
            // amount, so the declared figure reads stronger than the expected one.
            FilaComparativaTexto("Debía haber", data.efectivoEsperado, colors.onSurfaceVariant)
            FilaComparativaTexto("Se declaró", data.efectivoDeclarado, colors.onSurface)
        }

        // The sign of diferenciaNeta picks the color: negative uses the exit color, positive uses
        // the entry color, and zero uses the tarjeta color. textoDiferencia uses the same
        // three-way split, so the text and the color agree.
        val difColor = when {
            data.diferenciaNeta.signum() < 0 -> paleta.salida
            data.diferenciaNeta.signum() > 0 -> paleta.entrada
            else -> paleta.tarjeta
        }
        // The strip background uses the difference color at 12% alpha, while the text uses the
        // full color.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(difColor.copy(alpha = 0.12f))
                .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The explanatory text takes the remaining width, and the signed amount sits on the
            // right in bold.
            AppText(textoDiferencia(data.diferenciaNeta), color = difColor, modifier = Modifier.weight(1f), style = type.labelMedium)
            AppText(data.diferenciaNeta.formatCurrencyWithSymbol(), color = difColor, fontWeight = FontWeight.Bold, style = type.titleSmall.merge(TNUM))
        }
    }
}

/** Texto explicativo de la diferencia de cierre (faltante, sobrante o cuadre). */
private fun textoDiferencia(diferencia: Decimal): String = when {
    diferencia.signum() < 0 -> "Faltó efectivo"
    diferencia.signum() > 0 -> "Sobró efectivo"
    else -> "La caja cuadró"
}

/**
 * Una fila de la barra comparativa: etiqueta + monto y, debajo, una barra de progreso cuyo
 * ancho es la [fraccion].
 */
@Composable
private fun BarraComparativa(
    etiqueta: String,
    monto: Decimal,
    fraccion: Float,
    color: Color,
    track: Color,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = etiqueta,
                modifier = Modifier.weight(1f),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
            AppText(
                text = formatCurrencyWithSymbol(monto),
                color = cs.onSurface,
                weight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium.merge(TNUM),
            )
        }
        // Barra de progreso dibujada con un Canvas simple: fondo (track) y relleno proporcional.
        val dibujar: DrawScope.() -> Unit = remember(track, fraccion, color) {
            {
                // The track fills the whole canvas first. The fill then covers width × fraccion
                // from the left; for example, fraccion 0.25 on a 200px bar covers 50px.
                // GraficaCuadre passes values already divided by the larger of its two totals.
                drawRect(color = track)
                drawRect(color = color, size = Size(size.width * fraccion, size.height))
            }
        }
        // onDraw receives the remembered lambda, which is rebuilt only when track, fraccion or
        // color changes.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.reportMeterHeight)
                .clip(AppTheme.shapes.small),
            onDraw = dibujar,
        )
    }
}

// Part of the consolidated-day charts file: one comparison row that shows a text label
// on the left and a formatted amount on the right, vertically centred.
@Composable
private fun FilaComparativaTexto(
    etiqueta: String,
    monto: Decimal,
    color: Color
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(
            text = etiqueta,
            modifier = Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall
        )
        // The label is always onSurfaceVariant, and the color parameter applies only to the
        // amount.
        AppText(
            text = monto.formatCurrencyWithSymbol(),
            color = color,
            fontWeight = FontWeight.Medium,
            style = AppTheme.typography.bodyMedium.merge(TNUM)
        )
    }
}

/** Una barra apilada por turno cerrado con su desglose por metodo de pago, seguida de la leyenda compacta. */
@Composable
internal fun GraficaVentasCajero(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Only closed shifts are charted, so open shifts get no bar and no row.
    val cerrados = data.turnos.filter { it.cerrado }

    // All five values of every closed shift are flattened into one list, so escalaGrafica puts all
    // shifts on one common scale. chunked(5) then splits the result back into one chunk per shift:
    // index 0 is the total and indices 1 to 4 are the methods. The order here must match the
    // indices read below.
    val escalado = escalaGrafica(cerrados.flatMap {
        listOf(
            it.ventasTotal,
            it.ventasEfectivo,
            it.ventasTarjeta,
            it.ventasTransferencia,
            it.ventasCredito,
        )
    }).chunked(5) // [total, efe, tar, tra, cre] por cada turno cerrado.
    // maxTotal is the largest scaled total among the shifts. It falls back to 1 when there are no
    // closed shifts or when that largest value is zero or less.
    val maxTotal = escalado.map { it[0].toFloat() }.maxOrNull()?.takeIf { it > 0f } ?: 1f

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        cerrados.forEachIndexed { i, turno ->
            val valores = escalado[i]
            // Each scaled method value is paired with its palette color in a fixed order, and
            // values of zero or less are dropped. The list passed to the drawing can therefore
            // hold from zero to four segments.
            val segmentos = listOf(
                valores[1] to paleta.efectivo,
                valores[2] to paleta.tarjeta,
                valores[3] to paleta.transferencia,
                valores[4] to paleta.credito,
            ).filter { it.first.toFloat() > 0f }

            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            turno.cajeroNombre,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        AppText(
                            "${turno.cajaNombre} | ${turno.cantidadVentas} ventas",
                            style = ty.bodySmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                    // The header shows the shift's unscaled Decimal total, while the bar below
                    // uses the scaled chunk.
                    AppText(
                        turno.ventasTotal.formatCurrencyWithSymbol(),
                        style = ty.bodyMedium.merge(TNUM),
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.reportStackedBarHeight)
                        .clip(AppTheme.shapes.small)
                ) {
                    // Drawing the stacked bar is delegated to dibujarSegmentosCajero, with the
                    // shift's whole chunk, the shared maxTotal and the filtered segments.
                    dibujarSegmentosCajero(paleta, valores, maxTotal, segmentos, this)
                }
            }
        }
        // The compact legend always lists all four methods, even when a method appears in no bar.
        LeyendaMetodosCompacta(paleta)
    }
}

/**
 * Leyenda compacta en una fila: una muestra de color y la etiqueta de cada método de pago.
 */
@Composable
private fun LeyendaMetodosCompacta(paleta: ChartColors.Paleta) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Uses the same method order and palette fields as the donut and the shift bars, so each
        // swatch matches the bar colors.
        listOf(
            "Efectivo" to paleta.efectivo,
            "Tarjeta" to paleta.tarjeta,
            "Transferencia" to paleta.transferencia,
            "Crédito" to paleta.credito
        ).forEach { (etiqueta, color) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .clip(AppTheme.shapes.extraSmall)
                        .background(color)
                )
                Spacer(Modifier.width(5.dp))
                AppText(etiqueta, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Dibuja una dona con segmentos proporcionales + pista de fondo. */
private fun DrawScope.dibujarDona(segmentos: List<Pair<Float, Color>>, track: Color, grosor: Float) {
    val inset = (grosor / 2f)
    val tl = Offset(inset, inset); val arcSize = Size(size.width - grosor, size.height - grosor)
    drawArc(track, 0f, 360f, false, tl, arcSize, style = Stroke(grosor, cap = StrokeCap.Butt))
    val total = segmentos.sumOf { it.first.toDouble() }.toFloat(); if (total <= 0f) return
    val gap = if (segmentos.size > 1) 2.5f else 0f
    var inicio = -90f
    segmentos.forEach { (valor, color) ->
        val arco = 360f * (valor / total)
        drawArc(
            color = color, startAngle = inicio + gap / 2, sweepAngle = (arco - gap).coerceAtLeast(0.5f),
            useCenter = false, topLeft = tl, size = arcSize,
            style = Stroke(grosor, cap = StrokeCap.Butt)
        )
        inicio += arco
    }
}

@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun GraficasPreview() {
    // Light-theme preview with the three cards side by side at equal weight, each built from
    // previewConsolidado sample data.
    TiendaAppSaaSTheme {
        Row(modifier = Modifier.fillMaxSize().padding(Dimens.space24), horizontalArrangement = Arrangement.spacedBy(Dimens.space24)) {
            TarjetaVentasMetodo(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaEntroSalio(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaVentasCajero(previewConsolidado(), modifier = Modifier.weight(1f))
        }
    }
}

@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun GraficasDarkPreview() {
    // The same layout rendered with ThemeMode.DARK, to check the palette and text colors on a dark
    // surface.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Row(modifier = Modifier.fillMaxSize().padding(Dimens.space24), horizontalArrangement = Arrangement.spacedBy(Dimens.space24)) {
            TarjetaVentasMetodo(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaEntroSalio(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaVentasCajero(previewConsolidado(), modifier = Modifier.weight(1f))
        }
    }
}
