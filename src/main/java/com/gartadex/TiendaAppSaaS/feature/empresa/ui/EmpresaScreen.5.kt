package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Selectable list row with an icon, a title, a subtitle and a trailing
// chevron or "coming soon" badge; "coming soon" rows are dimmed and not clickable.
@Composable
private fun AccionFila(
    titulo:        String,
    icono:         ImageVector,
    subtitulo:     String,
    seleccionado:  Boolean,
    proximamente:  Boolean = false,
    onClick:       () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // One alpha dims the icon, title and subtitle together: 0.5 on "coming soon" rows and full
    // opacity otherwise. The badge itself is not dimmed.
    val alpha = if (proximamente) 0.5f else 1f

    // Modifier order matters: clip comes before the background and click handling so the fill and
    // hover feedback stay inside the rounded shape. Padding comes last so the whole row, padding
    // included, takes clicks. "Coming soon" rows get no hover, pointer or click.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (seleccionado) cs.secondaryContainer else Color.Transparent)
            .then(
                if (proximamente) Modifier
                else Modifier
                    .appHover()
                    .desktopPointer()
                    .clickable(onClick = onClick)
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium + 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            imageVector = icono,
            contentDescription = null,
            tint = (if (seleccionado) cs.onSecondaryContainer else cs.onSurfaceVariant)
                .copy(alpha = alpha),
        )
        // Weight gives the text column all the remaining width, which pushes the badge or chevron
        // to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo,
                style = AppTheme.typography.bodyMedium,
                color = (if (seleccionado) cs.onSecondaryContainer else cs.onSurface)
                    .copy(alpha = alpha),
                fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Normal,
            )
            // The subtitle is held to one line and ellipsized, so long text cannot grow the row
            // height.
            AppText(
                text = subtitulo,
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (proximamente) {
            Box(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.surfaceContainerHigh)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                AppText(
                    text = "Próx.",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        } else if (!seleccionado) {
            // The chevron shows only on rows that are neither selected nor "coming soon", so a
            // selected row has no trailing element.
            AppIcon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSurfaceVariant,
            )
        }
    }
}
