/*
 * Renders a caller-supplied list of entries as a single horizontal breadcrumb row, with each label
 * joined to the next by a chevron icon. The last entry stands for the current screen and is drawn
 * as emphasized plain text. Earlier entries become primary-colored clickable labels when they
 * carry a click handler, and muted text when they don't.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/**
 * Breadcrumb auto-contenido: elementos separados por chevrons, el último es la pantalla
 * actual. Los anteriores con `onClick` son clicables; sin
 * `onClick` se renderizan como texto. Feature-agnóstico — el llamador define la ruta.
 */
@Composable
fun AppBreadcrumb(
    entries: List<AppBreadcrumbEntry>,
    modifier: Modifier = Modifier,
) {
    // The color scheme is read once here and reused for every label and chevron.
    val cs = AppTheme.colorScheme
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty list leaves the Row empty. A single entry has index 0 equal to lastIndex 0, so
        // it is drawn as the current screen with no chevron.
        entries.forEachIndexed { index, entry ->
            val isLast = index == entries.lastIndex
            val onClick = entry.onClick
            // The last entry's onClick is ignored even when it is set, so the current screen is
            // never clickable.
            if (onClick != null && !isLast) {
                // One interaction source is remembered per clickable entry and passed to both
                // appHover and clickable, so hover styling sees the same pointer interactions as
                // the click target. Setting indication to null turns off the default press
                // indication.
                val interaction = remember { MutableInteractionSource() }
                AppText(
                    text = entry.label,
                    style = AppTheme.typography.labelLarge,
                    color = cs.primary,
                    maxLines = 1,
                    modifier = Modifier
                        .clip(AppTheme.shapes.small)
                        .appHover(interactionSource = interaction)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Button,
                            onClick = onClick,
                        )
                        .desktopPointer()
                        .padding(horizontal = Dimens.SpaceSmall, vertical = 2.dp),
                )
            } else {
                // Only these non-clickable labels get ellipsis overflow. The last entry is
                // SemiBold in onSurface, and the others use onSurfaceVariant.
                AppText(
                    text = entry.label,
                    style = AppTheme.typography.labelLarge,
                    color = if (isLast) cs.onSurface else cs.onSurfaceVariant,
                    maxLines = 1,
                    fontWeight = if (isLast) FontWeight.SemiBold else null,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = Dimens.SpaceSmall),
                )
            }
            // A chevron follows every entry except the last, so n entries produce n-1 chevrons.
            // Its null content description makes it decorative.
            if (!isLast) {
                AppIcon(
                    icon = AppIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.SmallIconSize),
                    tint = cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Shows a clickable "Finanzas", then a chevron, then "Gastos" in bold as the current screen.
 */
@Preview
@Composable
private fun AppBreadcrumbPreview() {
    TiendaAppSaaSTheme {
        AppBreadcrumb(
            entries = listOf(
                AppBreadcrumbEntry(label = "Finanzas", onClick = {}),
                AppBreadcrumbEntry(label = "Gastos"),
            ),
        )
    }
}
