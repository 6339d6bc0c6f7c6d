package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.porcentajeGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * One donut slice and legend row per payment method.
 */
private data class SegmentoMetodo(
    val etiqueta: String,
    val monto: Decimal,
    val color: Color,
)

private fun arcoReportes(
    proporcionInicio: Float,
    proporcionArco: Float,
    colorArco: Color,
    drawScope: DrawScope,
) {
    /**
     * Zero or negative proportions draw nothing, because a negative sweep would paint backwards
     * over the previous slice.
     */
    if (proporcionArco <= 0f) return
    /**
     * The stroke width is converted from dp to px. The arc is inset by half the stroke on each
     * side so the centred stroke stays inside the canvas.
     */
    val stroke = Dimens.reportDonutStroke.value * drawScope.density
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

/** Fila de la leyenda de ventas: punto de color, etiqueta, % y monto. */
@Composable
private fun FilaLeyenda(color: Color, etiqueta: String, monto: Decimal, porcentaje: String?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Box(Modifier.size(10.dp).clip(CircleShape).background(color))
        Column(Modifier.weight(1f)) {
            AppText(text = etiqueta, color = cs.onSurface, style = ty.bodyMedium.copy(fontWeight = FontWeight.Medium))
            if (porcentaje != null) {
                AppText(text = "$porcentaje%", color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
        }
        AppText(
            text = formatCurrency(monto), color = cs.onSurface,
            fontWeight = FontWeight.SemiBold, style = ty.bodyMedium.merge(TNUM),
        )
    }
}

@Composable
private fun GraficaVentasMetodo(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los cuatro métodos de pago con su color semántico de la paleta.
    val metodos = listOf(
        SegmentoMetodo("Efectivo", data.ventasEfectivo, paleta.efectivo),
        SegmentoMetodo("Tarjeta", data.ventasTarjeta, paleta.tarjeta),
        SegmentoMetodo("Transferencia", data.ventasTransferencia, paleta.transferencia),
        SegmentoMetodo("Crédito", data.ventasCredito, paleta.credito),
    )
    // Only methods with a positive amount get a slice and a legend row. conMonto and proporciones
    // are read by the same index, so they must keep the same order and length.
    val conMonto = metodos.filter { it.monto.signum() > 0 }
    val proporciones = escalaGrafica(conMonto.map { it.monto })

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(
            modifier = Modifier.fillMaxWidth().height(Dimens.reportDonutSize),
            contentAlignment = Alignment.Center,
        ) {
            // Lleno: cada método con su color SEMÁNTICO fijo de la paleta.
            Canvas(modifier = Modifier.size(Dimens.reportDonutSize)) {
                val trackStroke = Dimens.reportDonutStroke.value * density
                // A full neutral ring is drawn first as the track, so any uncovered part of the
                // circle stays visible behind the slices.
                drawArc(
                    color = paleta.neutral, startAngle = 0f, sweepAngle = 360f, useCenter = false,
                    topLeft = Offset(trackStroke / 2, trackStroke / 2),
                    size = Size(size.width - trackStroke, size.height - trackStroke),
                    style = Stroke(width = trackStroke, cap = StrokeCap.Round),
                )
                // Proportion 0 maps to -90°, which is the top of the circle. Slices are then laid
                // clockwise in the order of conMonto.
                var inicio = 0f
                proporciones.forEachIndexed { i, p ->
                    arcoReportes(inicio, p, conMonto[i].color, this)
                    inicio += p + 0.008f
                }
            }
            // Total al centro.
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                AppText(text = "Total", color = cs.onSurfaceVariant, style = ty.labelSmall)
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
            // The total sums only the positive amounts, so the legend percentages are shares of
            // that sum and can differ from data.ventasTotal.
            val total = conMonto.fold(Decimal.ZERO) { acc, seg -> acc.mas(seg.monto) }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                conMonto.forEach { seg ->
                    val pct: String? = porcentajeGrafica(seg.monto, total)
                        ?.let { Decimal(it).toFixed(0) }
                    FilaLeyenda(seg.color, seg.etiqueta, seg.monto, pct)
                }
            }
        } else {
            // Shown when every method is zero or negative, which also leaves the donut as a bare
            // track.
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
        // proporciones[i] pairs with top[i], so both lists must stay in the same order.
        top.forEachIndexed { i, producto ->
            FilaBarra(
                nombre = producto.nombre,
                valor = formatCurrency(producto.utilidadBruta),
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
