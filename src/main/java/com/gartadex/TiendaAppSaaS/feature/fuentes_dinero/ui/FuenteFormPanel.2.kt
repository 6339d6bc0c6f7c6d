package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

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
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Field that shows the chosen source type and opens a dropdown menu to pick another one.
@Composable
private fun CampoTipo(
    tipo: TipoFuente?,
    error: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onElegir: (TipoFuente) -> Unit
) {
    val cs = AppTheme.colorScheme
    // Only a click on the row sets this to true, and only onDismiss resets it to false.
    var abierto by remember { mutableStateOf(false) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = "Tipo de fuente",
            color = if (error) cs.error else cs.onSurface,
            typography = AppTheme.typography.labelLarge
        )
        // TopStart anchors the dropdown to the field's top-left corner.
        Box(contentAlignment = Alignment.TopStart) {
            // When enabled is false, hover, pointer and click are all switched off, so the menu
            // cannot open. The error flag only recolors the border and label and does not block
            // input.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(
                        Dimens.borderWidth,
                        if (error) cs.error else appDividerColor,
                        AppTheme.shapes.small
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null tipo shows the placeholder in a muted color. weight(1f) with a one-line
                // ellipsis keeps long labels from pushing the arrow out of the row.
                AppText(
                    text = tipo?.etiqueta ?: "Seleccionar...",
                    modifier = Modifier.weight(1f),
                    color = if (tipo == null) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    typography = AppTheme.typography.bodyMedium
                )
                // This icon is decorative, so it has no description, and the label carries the
                // meaning.
                AppIcon(
                    AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
            }
            // Every TipoFuente entry is listed in declaration order, and the current tipo is
            // marked selected. The remember is keyed on onElegir and t, so each option keeps the
            // same click lambda across recompositions until either changes.
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { abierto = false },
                options = TipoFuente.entries.map { t ->
                    AppMenuOption(
                        label = t.etiqueta,
                        onClick = remember(onElegir, t) { { onElegir(t) } },
                        selected = t == tipo,
                        leadingIcon = iconoTipoFuente(t)
                    )
                }
            )
        }
    }
}
