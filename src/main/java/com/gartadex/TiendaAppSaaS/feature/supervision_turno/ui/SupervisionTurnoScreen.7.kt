package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun Total(label: String, monto: Decimal, modifier: Modifier) {
    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        // Merging keeps bodyMedium's settings and lets TNUM override only the attributes it sets.
        AppText(
            text       = monto.formatCurrencyWithSymbol(),
            style      = AppTheme.typography.bodyMedium.merge(TNUM),
            color      = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun IconoFila(icono: ImageVector, color: Color) {
    // Clip comes before background so the fill is drawn inside the rounded shape. In the reverse
    // order the square fill would show past the corners.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(AppTheme.shapes.medium)
            .background(AppTheme.colorScheme.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // A null description marks the icon as decorative, so accessibility services skip it. The
        // 17dp glyph sits centred in the 36dp tile.
        AppIcon(imageVector = icono, contentDescription = null,
            modifier = Modifier.size(17.dp), tint = color)
    }
}
