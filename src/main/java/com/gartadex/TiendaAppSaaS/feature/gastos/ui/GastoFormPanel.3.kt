package com.gartadex.TiendaAppSaaS.feature.gastos.ui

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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// A labelled dropdown field: a label above a bordered row with an icon, the current
// value and an expand icon, plus the dropdown menu of options.
@Composable
fun CampoDesplegable(
    label: String,
    valor: String,
    icono: ImageVector,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    modifier: Modifier = Modifier,
) {
    val colores = AppTheme.colorScheme
    // Open state is kept per call site and survives recomposition. Only a click on the row sets it
    // to true. Only the menu's dismiss callback sets it back to false.
    var abierto by remember { mutableStateOf(false) }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = colores.onSurface,
        )
        // The menu sits in the same Box as the row so that it is placed against the field rather
        // than elsewhere in the column.
        Box {
            // Clipping comes before background, border and clickable, so the hover and press
            // feedback stay inside the rounded shape. When enabled is false, hover, pointer and
            // click are all off, so the menu cannot be opened.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colores.surface)
                    .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled, onClick = { abierto = true })
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both icons are decorative, so they have no content description.
                AppIcon(
                    icon = icono,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colores.onSurfaceVariant,
                )
                // The weight pushes the expand icon to the end of the row. A long value stays on
                // one line and ends in an ellipsis.
                AppText(
                    text = valor,
                    style = AppTheme.typography.bodyMedium,
                    color = colores.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                AppIcon(
                    icon = AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colores.onSurfaceVariant,
                )
            }
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { abierto = false },
                options = opciones,
            )
        }
    }
}
