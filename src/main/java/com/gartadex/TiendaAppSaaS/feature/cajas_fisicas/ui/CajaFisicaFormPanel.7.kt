package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor

// Dropdown field: a label, a bordered box that opens a menu of options, and a trailing arrow icon.
@Composable
private fun CampoDesplegable(
    label: String,
    valor: String,
    icono: ImageVector?,
    error: Boolean,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean = false
) {
    val colors = AppTheme.colorScheme
    // Starts closed and is kept across recompositions. Only this field's click sets it true, and
    // that click is off when enabled is false.
    val abierto = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = if (error) colors.error else colors.onSurface
        )

        Box {
            // Modifier order matters here. The clip comes before the background, border and click
            // handling so they follow the rounded shape. The padding comes last, so the whole box,
            // including its padded edges, opens the menu.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surface)
                    .border(
                        width = Dimens.borderWidth,
                        color = if (error) colors.error else getAppDividerColor(),
                        shape = AppTheme.shapes.small
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto.value = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null icon leaves out the leading slot, so the text starts at the padding.
                icono?.let {
                    AppIcon(
                        imageVector = it,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.smallIconSize),
                        tint = colors.onSurfaceVariant
                    )
                }
                // The weight takes the leftover width, which pushes the arrow to the far end. A
                // single ellipsized line keeps long values from growing the field. When vacio is
                // true the dimmer colour marks the text as a placeholder.
                AppText(
                    text = valor,
                    modifier = Modifier.weight(1f),
                    color = if (vacio) colors.onSurfaceVariant else colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.bodyMedium
                )
                AppIcon(
                    imageVector = AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colors.onSurfaceVariant
                )
            }

            // The menu sits in the same Box as the row. The dismiss callback is the only place
            // here that closes it again.
            AppDropdownMenu(
                expanded = abierto.value,
                onDismissRequest = { abierto.value = false },
                options = opciones
            )
        }
    }
}
