package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.campoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A labelled field row with an optional clear action and an error line.
@Composable
fun CampoLinea(
    label: String,
    valor: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    vacio: String = "Seleccionar...",
    onLimpiar: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Any non-null error overrides the enabled colour, even an empty string.
        AppText(
            text = label,
            color = if (error != null) cs.error else if (enabled) cs.onSurface else cs.onSurfaceVariant,
            style = AppTheme.typography.labelLarge,
        )
        // Modifier order matters here. Clip comes before background so the fill follows the
        // rounded shape. Clickable comes before padding so the padded edges are also part of the
        // tap target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(if (enabled) campoFondo() else cs.surfaceContainer)
                .border(
                    width = Dimens.borderWidth,
                    color = if (error != null) cs.error else appDividerColor,
                    shape = AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so it has no content description.
            AppIcon(icono, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
            // A blank or whitespace-only valor shows vacio in the muted colour. weight(1f) gives
            // the text the remaining width, so the trailing icon stays at the end and long text is
            // ellipsized.
            AppText(
                text = if (valor.isBlank()) vacio else valor,
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.bodyMedium,
            )
            // The trailing slot shows the clear action only when onLimpiar is set and the field is
            // enabled. Otherwise an enabled field shows a chevron, and a disabled field shows
            // nothing.
            when {
                onLimpiar != null && enabled -> LimpiarX(onLimpiar)
                enabled -> AppIcon(
                    AppIcons.chevronRight,
                    null,
                    Modifier.size(Dimens.smallIconSize),
                    cs.onSurfaceVariant,
                )
            }
        }
        if (error != null) {
            AppText(error, color = cs.error, style = AppTheme.typography.bodySmall)
        }
    }
}
