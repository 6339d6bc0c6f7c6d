package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Maps the sign of a difference to a trend arrow; zero returns null, so no arrow is drawn.
 */
private fun flecha(diff: Long): ImageVector? =
    when { diff > 0 -> AppIcons.trendingUp; diff < 0 -> AppIcons.trendingDown; else -> null }

@Composable
private fun TituloResumen(texto: String) {
    AppText(
        text = texto.uppercase(),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun FilaConFlecha(label: String, valor: String, color: Color, icono: ImageVector?) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label takes all leftover width, pushing the icon and value to the right edge.
        AppText(label, Modifier.weight(1f).padding(end = Dimens.spaceSmall), style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        if (icono != null) {
            AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        }
        // Added even when the icon is null, so the value keeps a 2dp gap.
        Spacer(Modifier.width(2.dp))
        AppText(valor, style = AppTheme.typography.bodySmall.merge(TNUM), fontWeight = FontWeight.Bold, color = color)
    }
}
