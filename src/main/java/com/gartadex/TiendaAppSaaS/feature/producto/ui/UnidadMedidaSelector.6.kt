package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Campo de unidad de medida: etiqueta, unidad seleccionada o texto de ayuda,
// acción opcional para quitarla y texto de error opcional.
@Composable
fun CampoUnidadMedida(
    unidad: String,
    label: String,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    onQuitar: (() -> Unit)?,
) {
    val cs = AppTheme.colorScheme

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {

        // Any non-null error, even an empty one, turns the label and the border to the error
        // color.
        AppText(
            label,
            style = AppTheme.typography.labelLarge,
            color = if (error != null) cs.error else cs.onSurface,
        )

        // ── Botón selector ────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(
                    width = Dimens.borderWidth,
                    color = if (error != null) cs.error else appDividerColor,
                    shape = AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(
                    start = Dimens.spaceMedium,
                    end = 4.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This icon is decorative with no description, since the whole row is the click
            // target.
            AppIcon(
                imageVector = AppIcons.straighten,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
            // A blank or whitespace-only unit shows the muted placeholder. Weight(1f) gives the
            // text the leftover width so the trailing icons stay visible, and long names are cut
            // to one line with an ellipsis.
            AppText(
                text = unidad.ifBlank { "Seleccionar..." },
                modifier = Modifier.weight(1f),
                color = if (unidad.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                style = AppTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Acción "Quitar" con tooltip
            if (onQuitar != null && unidad.isNotBlank()) {
                // The remove action appears only when a handler is given and a unit is set,
                // because a blank unit has nothing to remove.
                AppTooltip(text = "Quitar") {
                    // This button has its own click handling inside the clickable row, so tapping
                    // it calls onQuitar and not onAbrir.
                    IconButton(
                        enabled = enabled,
                        onClick = onQuitar,
                        modifier = Modifier
                            .padding(end = Dimens.spaceSmall)
                            .size(Dimens.smallIconSize)
                            .desktopPointer(enabled),
                    ) {
                        // The tint is set explicitly, so the disabled state is shown here by
                        // dropping to 38% alpha.
                        AppIcon(
                            imageVector = AppIcons.unidad,
                            contentDescription = "Quitar unidad de medida",
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = if (enabled) cs.onSurfaceVariant else cs.onSurfaceVariant.copy(alpha = 0.38f),
                        )
                    }
                }
            }
            // The row's end padding is only 4.dp, and this padding sets the icon's gap from the
            // border.
            AppIcon(
                imageVector = AppIcons.expandMore,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = Dimens.spaceSmall)
                    .size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
        }

        // The message row exists only while error is non-null, so clearing the error also removes
        // its space.
        if (error != null) {
            AppText(
                error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }
    }
}
