package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Part of the consolidated-day charts file: one comparison row that shows a text label
// on the left and a formatted amount on the right, vertically centred.
@Composable
private fun FilaComparativaTexto(
    etiqueta: String,
    monto: Decimal,
    color: Color
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight makes the label take all width the amount leaves over, which pushes the
        // amount to the right edge; a long label is squeezed before the amount is.
        AppText(
            text = etiqueta,
            modifier = Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall
        )
        // The amount has no weight, so it keeps its content width.
        AppText(
            text = monto.formatCurrencyWithSymbol(),
            color = color,
            fontWeight = FontWeight.Medium,
            style = AppTheme.typography.bodyMedium.merge(TNUM)
        )
    }
}
