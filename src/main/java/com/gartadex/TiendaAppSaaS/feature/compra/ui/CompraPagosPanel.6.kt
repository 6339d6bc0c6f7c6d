package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.abs

// Shows the rounding difference of a purchase payment and the settled amounts
// in a tinted card.
@Composable
private fun RedondeoResumen(redondeoCents: Long, montoBrutoCents: Long, desembolsoCents: Long) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only a positive difference counts as paid in excess. Zero takes the green "a favor" branch
    // with a "−" sign.
    val enContra = redondeoCents > 0
    val color = if (enContra) cs.error else cs.successGreen
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.08f))
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The label's weight pushes the amount to the row's end edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = if (enContra) "Redondeo en contra (pagaste de más)"
                else "Redondeo a favor (pagaste de menos)",
                modifier = Modifier.weight(1f),
                style = ty.bodySmall,
                color = color,
            )
            // The sign is built here and the amount is formatted from its absolute value, so the
            // formatter never adds its own minus. For example, -30 cents shows as "−" followed by
            // 0.30 formatted as currency.
            val signo = if (enContra) "+" else "−"
            AppText(
                text = "$signo${formatCurrencyWithSymbol(centavosADecimal(abs(redondeoCents)))}",
                style = ty.bodySmall.merge(TNUM),
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The settled amount and the amount drawn from the source are shown separately.
        AppText(
            text = "La compra se salda por ${formatCurrencyWithSymbol(centavosADecimal(montoBrutoCents))} " +
                "y de la fuente salen ${formatCurrencyWithSymbol(centavosADecimal(desembolsoCents))}.",
            style = ty.labelSmall,
            color = cs.onSurfaceVariant,
        )
    }
}
