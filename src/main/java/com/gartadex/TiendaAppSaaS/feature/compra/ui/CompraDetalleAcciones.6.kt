package com.gartadex.TiendaAppSaaS.feature.compra.ui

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
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Dropdown field with a label, the selected value, an optional error message and a menu of options.
@Composable
private fun CampoDesplegable(
    label: String,
    valor: String,
    error: String?,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean
) {
    val cs = AppTheme.colorScheme
    // Opened only by clicking the row and closed only through onDismissRequest; while enabled is
    // false the row ignores clicks, so the menu cannot be opened.
    var abierto by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Any non-null error, even an empty string, turns the label and border to the error color.
        AppText(label, color = if (error != null) cs.error else cs.onSurface, style = AppTheme.typography.labelLarge)
        // The Box anchors the dropdown menu to the field row, so the menu opens over or next to
        // the field instead of somewhere else in the column.
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(Dimens.borderWidth, if (error != null) cs.error else appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(
                    AppIcons.warehouse,
                    null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
                // weight(1f) gives the value all width left after the two icons, so a long value
                // is cut to one line with an ellipsis and the expand icon stays visible.
                AppText(
                    valor,
                    modifier = Modifier.weight(1f),
                    color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium
                )
                AppIcon(AppIcons.expandMore, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            AppDropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }, opciones)
        }
        error?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
    }
}
