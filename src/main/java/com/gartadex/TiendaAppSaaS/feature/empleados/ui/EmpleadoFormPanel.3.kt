package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Dropdown field: a label, the current value with an icon, and a menu opened from that field.
@Composable
private fun CampoDesplegableEmpleado(
    label: String,
    valor: String,
    icono: ImageVector,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
) {
    val cs = AppTheme.colorScheme
    // Open state lives only in this composable, so a caller can neither open nor close the menu.
    // Only a click while enabled sets it, and only the menu's dismiss request clears it.
    var abierto by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(label, color = cs.onSurface, style = AppTheme.typography.labelLarge)
        Box {
            // Modifier order matters here: clip comes before background and clickable so both
            // follow the rounded shape, and padding comes last so the whole field, padding
            // included, responds to clicks.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative icon; the label above carries the meaning.
                AppIcon(icono, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                // Weight 1 gives the value all leftover width and keeps the arrow icon at the end.
                // One line with an ellipsis keeps long values from making the field taller.
                AppText(
                    text = valor,
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.bodyMedium,
                )
                AppIcon(AppIcons.expandMore, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            AppDropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }, options = opciones)
        }
    }
}
