package com.gartadex.TiendaAppSaaS.feature.bodega.ui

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
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Warehouse type field: a labelled dropdown row that opens a menu of warehouse types.
@Composable
private fun CampoTipo(
    tipoBodega: String, enabled: Boolean, onElegir: (TipoBodega) -> Unit,
) {
    val colors = AppTheme.colorScheme
    // The caller keeps the type as a String, so it is parsed once here. Both the label shown in
    // the field and the checked menu entry come from this parsed value.
    val tipo = TipoBodega.from(tipoBodega)
    // Open or closed is local UI state. The caller never sees it, and it starts closed again
    // whenever the field leaves composition.
    var abierto by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)) {
        AppText("Tipo de bodega *", color = colors.onSurface, style = AppTheme.typography.labelLarge)
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.ControlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surface)
                    .border(Dimens.BorderWidth, appDividerColor(), AppTheme.shapes.small)
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { 
                        // This only opens the menu. When the field is disabled, the click, hover
                        // and pointer are all off, so the menu cannot open.
                        abierto = true
                    }
                    .padding(start = Dimens.SpaceMedium, end = Dimens.SpaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(AppIcons.Category, contentDescription = null, modifier = Modifier.size(Dimens.SmallIconSize), tint = colors.onSurfaceVariant)
                // The weight lets the label take the leftover width, which keeps the expand arrow
                // at the end. Long labels shrink to one line with an ellipsis.
                AppText(tipo.label, Modifier.weight(1f), color = colors.onSurface, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.typography.bodyMedium)
                AppIcon(AppIcons.ExpandMore, contentDescription = null, modifier = Modifier.size(Dimens.SmallIconSize), tint = colors.onSurfaceVariant)
            }
            // Options follow the declaration order of TipoBodega.entries. Choosing one hands it to
            // onElegir, and the current type is marked as selected.
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { 
                    abierto = false
                },
                options = TipoBodega.entries.map { opcion ->
                    AppMenuOption(opcion.label, { onElegir(opcion) }, opcion == tipo)
                }
            )
        }
    }
}
