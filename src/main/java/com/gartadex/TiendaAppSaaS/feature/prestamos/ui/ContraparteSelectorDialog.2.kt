package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector

// Draws one selectable counterpart row: an initial badge, the name and
// subtitle, and a check mark when the row is chosen.
@Composable
private fun ContraparteItem(
    item: ContraparteUiModel,
    elegida: Boolean,
    enfocada: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // clickable comes before padding, so the padded margin around the content also responds to
    // taps and clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(enfocada, elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Inicial del nombre como avatar propio del selector.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(if (elegida) cs.primary else cs.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Leading spaces are trimmed so "  ana" shows "A". A blank name gives an empty badge,
            // since take(1) on an empty string returns "" without failing.
            AppText(
                text = item.nombre.trim().take(1).uppercase(),
                style = ty.titleMedium,
                color = if (elegida) cs.onPrimary else cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Weight 1f gives the text column only the width left after the badge and check, so long
        // names are ellipsized instead of pushing the check mark off the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = item.nombre,
                style = ty.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The subtitle line is drawn only when non-null. An empty string still takes up a
            // line.
            item.subtitulo?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (elegida) {
            // Check de selección; el “enfocado por teclado” se ve por el resaltado de la fila.
            AppIcon(
                icon = AppIcons.check,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }
    }
}
