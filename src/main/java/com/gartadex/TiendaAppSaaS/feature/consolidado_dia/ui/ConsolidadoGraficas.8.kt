package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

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
    // The stroke is centred on the arc path, so insetting by half its thickness keeps the ring
    // inside the canvas.
    val inset = (grosor / 2f)
    val tl = Offset(inset, inset); val arcSize = Size(size.width - grosor, size.height - grosor)
    drawArc(track, 0f, 360f, false, tl, arcSize, style = Stroke(grosor, cap = StrokeCap.Butt))
    // A zero or negative total leaves only the background track, and the division below never sees
    // zero.
    val total = segmentos.sumOf { it.first.toDouble() }.toFloat(); if (total <= 0f) return
    // The 2.5-degree gap separates segments; a single segment draws as a full ring.
    val gap = if (segmentos.size > 1) 2.5f else 0f
    // -90 degrees starts at twelve o'clock, and arcs run clockwise.
    var inicio = -90f
    segmentos.forEach { (valor, color) ->
        val arco = 360f * (valor / total)
        // Example: values 1 and 3 give arcs of 90 and 270; the first draws from -88.75 for 87.5
        // degrees. The 0.5 minimum keeps zero-value segments visible.
        drawArc(
            color = color, startAngle = inicio + gap / 2, sweepAngle = (arco - gap).coerceAtLeast(0.5f),
            useCenter = false, topLeft = tl, size = arcSize,
            style = Stroke(grosor, cap = StrokeCap.Butt)
        )
        // Advancing by the full arc keeps every segment at its proportional position.
        inicio += arco
    }
}
