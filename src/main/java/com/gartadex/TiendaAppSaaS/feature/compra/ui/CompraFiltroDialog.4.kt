package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

@Composable
private fun RowScope.ClearContent(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.close,
        modifier = Modifier.size(Dimens.smallIconSize),
        tint = cs.onSurfaceVariant
    )
    AppText("Limpiar", color = cs.onSurfaceVariant)
}

@Composable
private fun ColumnScope.ProviderSelectorSection(
    cs: ColorScheme,
    choosingProvider: MutableState<Boolean>,
    draft: CompraFiltroDraft,
    onProviderSelected: (String?) -> Unit
) {
    // One remembered source feeds both appHover and clickable, so the hover look follows the same
    // pointer state that the click uses, and it survives recomposition.
    val selectInteraction = remember { MutableInteractionSource() }
    // A tap anywhere on the row only sets choosingProvider to true; closing the chooser is left to
    // whoever owns that state.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.controlHeight)
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerLow)
            .appHover(interactionSource = selectInteraction)
            .clickable(
                interactionSource = selectInteraction,
                indication = null,
                onClick = { choosingProvider.value = true }
            )
            .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            icon = AppIcons.business,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.onSurfaceVariant
        )
        // The colour depends on proveedorId, not on the name, so a chosen provider with a blank
        // name shows the placeholder in the selected colour.
        AppText(
            text = draft.nombreProveedor.ifBlank { "Filtrar por proveedor" },
            modifier = Modifier.weight(1f),
            color = if (draft.proveedorId != null) cs.onSurface else cs.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The clear button appears only while a provider is set; it reports null instead of the
        // row's tap.
        if (draft.proveedorId != null) {
            AppIconButton(
                onClick = { onProviderSelected(null) }
            ) {
                AppIcon(
                    icon = AppIcons.close,
                    contentDescription = "Quitar proveedor",
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
            }
        } else {
            // With no provider set, a chevron takes the clear button's place.
            AppIcon(
                icon = AppIcons.expandMore,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant
            )
        }
    }
}
