package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one indicator tile with an icon, a value, a title and an optional subtitle.
@Composable
private fun KpiTile(
    titulo: String,
    valor: String,
    icono: ImageVector,
    acento: Color,
    modifier: Modifier = Modifier,
    subtitulo: String? = null,
) {
    val cs = AppTheme.colorScheme
    // Clip comes before background so the fill follows the rounded shape, and padding comes last
    // so it insets the content inside that fill.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerLow)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The circle behind the icon uses the accent at 15% alpha, so the badge stays lighter than
        // the fully tinted icon.
        Box(
            modifier = Modifier.size(34.dp).clip(CircleShape).background(acento.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) { AppIcon(icono, null, Modifier.size(Dimens.smallIconSize), tint = acento) }
        Column {
            // The value is kept to one line and ellipsized. TNUM is merged over titleMedium, so
            // its settings win where both set one.
            AppText(
                valor, weight = FontWeight.ExtraBold, color = cs.onSurface, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.titleMedium.merge(TNUM),
            )
            // The title has no line limit and may wrap.
            AppText(
                titulo, color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
            // Only null hides the subtitle; an empty string still adds a row.
            subtitulo?.let {
                AppText(it, color = acento, weight = FontWeight.SemiBold,
                    maxLines = 1, style = AppTheme.typography.labelSmall)
            }
        }
    }
}
