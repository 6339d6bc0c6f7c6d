package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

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
        // The weight gives the label all leftover width, and one ellipsized line keeps a long
        // label from pushing the percentage and amount out of the row.
        AppText(
            etiqueta,
            Modifier.weight(1f),
            color = cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.bodySmall
        )
        // A null percentage shows "—" instead of a number. The fixed 44dp width with end alignment
        // keeps this column the same size in every row, so percentages line up down the legend.
        AppText(
            text = porcentaje?.let { "$it%" } ?: "—",
            modifier = Modifier.width(44.dp),
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.End,
            style = ty.bodySmall.merge(TNUM)
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The amount takes its natural width at the row's end.
        AppText(
            text = monto.formatCurrencyWithSymbol(),
            color = cs.onSurface,
            fontWeight = FontWeight.Medium,
            style = ty.bodyMedium.merge(TNUM)
        )
    }
}
