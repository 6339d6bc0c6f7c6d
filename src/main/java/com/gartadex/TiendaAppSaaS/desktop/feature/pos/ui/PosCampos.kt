/*
 * Two read-only form fields for POS panels that share one look: a label above a bordered row at
 * least Dimens.controlHeight tall, with the value on a single truncated line between icons.
 * CampoDesplegable owns a remembered open flag, which a tap on the row sets and the menu's dismiss
 * clears, so callers never manage it. CampoSelector holds no state: a tap goes straight to
 * onClick, and a non-null error tints the label and border and adds a message line below.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/** Campo de solo lectura que abre un desplegable con [options] (transferencia del POS). */
@Composable
fun CampoDesplegable(
    label: String,
    value: String,
    options: List<AppMenuOption>,
    leadingIcon: ImageVector,
    enabled: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Open state lives with this field instance: it starts closed, is not shared with other
    // fields, and is lost when the field leaves composition.
    var abierto by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(label, style = AppTheme.typography.labelLarge, color = cs.onSurface)
        Box {
            // When enabled is false the tap is ignored, so the menu cannot open; a menu that is
            // already open stays until its dismiss sets abierto back to false.
            Row(
                Modifier.fillMaxWidth().heightIn(min = Dimens.controlHeight)
                    .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(horizontal = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(leadingIcon, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                // weight(1f) gives the value the width left between the two icons; a long value is
                // cut to one line ending in an ellipsis.
                AppText(value, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppIcon(AppIcons.expandMore, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            AppDropdownMenu(expanded = abierto, onDismiss = { abierto = false }, options = options)
        }
    }
}

/** Campo de solo lectura que abre un selector al tocarlo (gasto del POS). */
@Composable
fun CampoSelector(
    label: String,
    value: String,
    trailingIcon: ImageVector,
    error: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    contentDescription: String?,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Any non-null error, even an empty string, switches the label and border to the error
        // colour; with error = "" the field turns red and an empty message line is still added at
        // the bottom.
        AppText(label, style = AppTheme.typography.labelLarge, color = if (error != null) cs.error else cs.onSurface)
        Row(
            Modifier.fillMaxWidth().heightIn(min = Dimens.controlHeight)
                .border(Dimens.borderWidth, if (error != null) cs.error else appDividerColor, AppTheme.shapes.small)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Empty or whitespace-only values, such as "" or "  ", show the placeholder text
            // instead.
            AppText(value.ifBlank { "Seleccionar..." }, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppIcon(trailingIcon, contentDescription, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
        }
        error?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.error) }
    }
}
