package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Shows the margin summary for a MargenCalculado: the percentage and profit up top, then price,
 * cost and profit rows, with an optional markup row.
 */
@Composable
fun MargenContenido(m: MargenCalculado) {
    val cs = AppTheme.colorScheme
    // Verde si hay ganancia (o cero), color de error si hay pérdida.
    val positivo = m.ganancia.signum() >= 0
    val acento = if (positivo) cs.getSuccessGreen() else cs.error
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Margen destacado
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(acento.copy(alpha = 0.12f))
                .padding(horizontal = 0.dp, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText("Margen", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
            // margenPct is nullable; when it is null a dash is shown instead of a percentage,
            // while the profit line below still renders.
            AppText(
                m.margenPct?.let { it.porcentaje() } ?: "—",
                color = acento, fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium.merge(TNUM),
            )
            AppText(
                "${formatCurrencyWithSymbol(m.ganancia)} de ganancia",
                color = acento, style = AppTheme.typography.bodyMedium,
            )
        }
        // Desglose
        InfoFilaTexto("Precio de venta", formatCurrencyWithSymbol(m.precio))
        InfoFilaTexto("Costo (× factor)", formatCurrencyWithSymbol(m.costoPresentacion),
            color = cs.onSurfaceVariant)
        AppDivider()
        // Uses the same accent as the header, so a loss shows in the error color here too.
        InfoFilaTexto("Ganancia", formatCurrencyWithSymbol(m.ganancia), color = acento, fuerte = true)
        // The markup row is left out entirely when markupPct is null, so the breakdown can end at
        // the profit row.
        m.markupPct?.let {
            InfoFilaTexto("Utilidad sobre costo", it.porcentaje(), color = cs.onSurfaceVariant)
        }
    }
}
