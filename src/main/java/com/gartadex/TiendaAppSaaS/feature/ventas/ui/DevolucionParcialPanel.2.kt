package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ChipsFlow(content: @Composable FlowRowScope.() -> Unit) {
    // Chips wrap onto new lines when a row fills, with a fixed 6dp horizontal gap.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        content = content,
    )
}

@Composable
private fun RepartoRow(label: String, monto: Decimal, color: Color, fuerte: Boolean = false) {
    val ty = AppTheme.typography
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label takes the remaining width through weight(1f), so the amount keeps its natural
        // width and stays aligned at the right edge.
        AppText(label, Modifier.weight(1f), color, if (fuerte) FontWeight.SemiBold else null,
            style = if (fuerte) ty.bodyMedium else ty.bodySmall)
        // The amount is never lighter than SemiBold; fuerte raises it to Bold with a larger style,
        // still merged with TNUM.
        AppText(monto.formatCurrencyWithSymbol(), color = color, fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
            style = (if (fuerte) ty.titleMedium else ty.bodyMedium).merge(TNUM))
    }
}
