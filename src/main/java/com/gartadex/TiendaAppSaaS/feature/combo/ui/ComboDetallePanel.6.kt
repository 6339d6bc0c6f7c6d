package com.gartadex.TiendaAppSaaS.feature.combo.ui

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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Summary card for an open combo ("Surtido"), with its title, subtitle and the "Desde" price.
@Composable
private fun SurtidoDesdeCard(precioDesde: Decimal?) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.primaryContainer)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description; the title next to it already names the card for screen readers.
        AppIcon(AppIcons.Layers, null, tint = cs.onPrimaryContainer)
        // Weight 1 gives this column all the leftover width, so long titles wrap here rather than
        // pushing the price column off the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Surtido (combo abierto)",
                style = AppTheme.typography.titleSmall,
                color = cs.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
            )
            // Secondary text uses the same on-container color at 80% alpha, keeping contrast with
            // primaryContainer.
            AppText(
                "El cliente arma su combo por niveles",
                style = AppTheme.typography.bodySmall,
                color = cs.onPrimaryContainer.copy(alpha = 0.8f),
            )
        }
        // End alignment lines "Desde" up with the right edge of the price.
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                "Desde",
                style = AppTheme.typography.labelSmall,
                color = cs.onPrimaryContainer.copy(alpha = 0.8f),
            )
            // A null precioDesde shows a dash instead of an amount, so the card still renders
            // before a price is known.
            AppText(
                precioDesde?.formatCurrencyWithSymbol() ?: "—",
                style = AppTheme.typography.titleLarge.merge(TNUM),
                color = cs.onPrimaryContainer,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
