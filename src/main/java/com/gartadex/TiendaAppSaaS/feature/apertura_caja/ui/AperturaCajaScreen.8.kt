package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One labelled session row: an icon in a tinted box,
// followed by a small caption above a bold value.
@Composable
private fun FilaSesion(icono: ImageVector, label: String, valor: String) {
    val cs = AppTheme.colorScheme
    // Padding comes after fillMaxWidth, so the row spans the full width and the 14dp sits inside
    // it.
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 10% primary tint keeps the full-strength icon readable. Clip comes before background
        // so the fill follows the rounded shape instead of a square.
        Box(
            Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.medium)
                .background(cs.primary.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, Modifier.size(Dimens.smallIconSize), cs.primary)
        }
        Column {
            AppText(label, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            // SemiBold overrides the style's weight to set the value apart from its caption.
            AppText(valor, style = AppTheme.typography.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
        }
    }
}
