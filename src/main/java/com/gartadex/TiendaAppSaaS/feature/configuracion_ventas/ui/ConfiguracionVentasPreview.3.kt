package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Preview row with a principal text, a secondary text and a value.
@Composable
private fun FilaMock(
    principal: String,
    secundario: String,
    valor: String,
    resaltada: Boolean = false,
    compacta: Boolean = false
) {
    val cs = AppTheme.colorScheme
    // Clip comes before background so the fill follows the rounded shape; swapped, corners would
    // paint square. Highlighted rows get an 8% primary tint; compact rows use 4dp vertical padding
    // instead of 6dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (resaltada) cs.primary.copy(alpha = 0.08f) else cs.surfaceContainerHigh)
            .padding(
                horizontal = Dimens.spaceMedium,
                vertical = if (compacta) 4.dp else 6.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the texts all width the value leaves, keeping the value at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            AppText(principal, style = AppTheme.typography.labelMedium, color = cs.onSurface)
            AppText(
                secundario,
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
        }
        // Turns primary when the row is highlighted.
        AppText(
            valor,
            style = AppTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (resaltada) cs.primary else cs.onSurface
        )
    }
}
