package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Texto explicativo de la diferencia de cierre (faltante, sobrante o cuadre). */
private fun textoDiferencia(diferencia: Decimal): String = when {
    // Only the sign is checked, so a negative difference means short and a positive one means
    // over; exactly zero falls to the balanced text.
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
            // The weight takes the leftover width, pushing the amount to the right edge of the
            // row.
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
                // The track is painted first so the fill covers it. The remember keys rebuild this
                // lambda when the colours or the fraction change.
                drawRect(color = track)
                // The fill width scales with the fraction: 0.25 on a 200 px canvas fills 50 px.
                drawRect(color = color, size = Size(size.width * fraccion, size.height))
            }
        }
        // Clipping rounds the corners of both the track and the fill.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.reportMeterHeight)
                .clip(AppTheme.shapes.small),
            onDraw = dibujar,
        )
    }
}
