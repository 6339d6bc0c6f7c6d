package com.gartadex.TiendaAppSaaS.feature.compra.ui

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
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Tappable card that shows how many items were added.
@Composable
fun CompraIrAItemsCard(
    lineasCount: Int,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Order matters: clip comes before background and clickable, so the fill and the press ripple
    // follow the large shape. Padding comes last, so the whole card, padding included, responds to
    // clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape).background(cs.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative and has no description. The chevron carries the spoken label.
            AppIcon(
                AppIcons.inventory2,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSecondaryContainer,
            )
        }
        // Weight 1 takes the leftover width, pushing the badge and chevron to the end.
        Column(modifier = Modifier.weight(1f)) {
            AppText("Registrar ítems", style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // Any count above zero shows it, for example 3 gives "3 ítem(s) agregado(s)". Zero or
            // a negative count falls back to the generic hint.
            AppText(
                if (lineasCount > 0) "$lineasCount ítem(s) agregado(s)"
                else "Productos, presentaciones y bonificaciones",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
        // The badge appears only for a positive count, the same rule as the subtitle.
        if (lineasCount > 0) {
            AppText(
                "$lineasCount",
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primaryContainer)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = ty.labelMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onPrimaryContainer,
            )
        }
        AppIcon(AppIcons.chevronRight, "Ir a ítems", modifier = Modifier.size(20.dp), tint = cs.onSurfaceVariant)
    }
}
