package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.campoFondo

/**
 * Dropdown-style field row: label, a clickable box showing the current value with a leading icon,
 * an optional clear button, the options menu and, if present, the error text.
 */
@Composable
fun DesplegableLinea(
    label: String,
    valor: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean,
    onLimpiar: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    // Menu open state lives in this composable. A row click opens it and only the menu's dismiss
    // closes it.
    val abierto = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = if (error != null) cs.error else cs.onSurface,
        )
        Box {
            // Modifier order matters: clip comes before background and clickable so the fill and
            // the press feedback follow the rounded shape. Padding comes last so the whole row,
            // padding included, is clickable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(campoFondo())
                    .border(
                        width = Dimens.borderWidth,
                        color = if (error != null) cs.error else appDividerColor,
                        shape = AppTheme.shapes.small,
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto.value = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(icon = icono, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                // A blank value shows the "Seleccionar" placeholder, but its grey colour comes
                // from vacio, not from blankness. A non-blank value with vacio true is also
                // greyed.
                AppText(
                    text = valor.ifBlank { "Seleccionar" },
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.bodyMedium,
                    color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The clear button replaces the expand arrow only when a clear callback is given
                // and the field is enabled, so a disabled field always shows the arrow.
                if (onLimpiar != null && enabled) {
                    LimpiarX(onLimpiar)
                } else {
                    AppIcon(icon = AppIcons.expandMore, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                }
            }
            AppDropdownMenu(expanded = abierto.value, onDismissRequest = { abierto.value = false }, options = opciones)
        }
        // Any non-null error, even an empty string, turns the label and border red and adds this
        // line.
        if (error != null) {
            AppText(
                text = error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }
    }
}
