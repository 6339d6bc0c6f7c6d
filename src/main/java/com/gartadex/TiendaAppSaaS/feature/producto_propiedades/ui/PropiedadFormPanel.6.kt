package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// One editable row for a property option, with its color, move and remove controls.
@Composable
private fun OpcionRow(
    opcion: OpcionChipUi,
    mostrarColor: Boolean,
    esPrimero: Boolean,
    esUltimo: Boolean,
    enabled: Boolean,
    onSubir: () -> Unit,
    onBajar: () -> Unit,
    onQuitar: () -> Unit,
    onRenombrar: () -> Unit,
    onColorClick: () -> Unit
) {
    val cs = AppTheme.colorScheme

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp, end = 4.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (mostrarColor) {
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppTooltip(tooltip = "Color de la opción") {
                OpcionColorSwatch(
                    color = opcion.color,
                    onClick = onColorClick,
                    enabled = enabled
                )
            }
            Spacer(Modifier.width(Dimens.spaceSmall))
        }

        // The text takes all leftover width, which pushes the controls to the end, and the whole
        // text area starts a rename.
        AppText(
            text = opcion.valor,
            modifier = Modifier
                .weight(1f)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onRenombrar)
                // With a color swatch the leading space comes from the spacer after it
                .padding(start = if (mostrarColor) 0.dp else Dimens.spaceMedium, top = 10.dp, bottom = 10.dp),
            style = AppTheme.typography.bodyLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.Medium
        )

        // The first row gets no up button, so an option can never be moved above the top.
        if (!esPrimero) {
            AppTooltip(tooltip = "Subir") {
                IconButton(onClick = onSubir, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                    // When disabled, the arrows lose their primary tint as well as their clicks.
                    Icon(
                        Icons.Filled.KeyboardArrowUp,
                        contentDescription = "Subir",
                        tint = if (enabled) cs.primary else cs.onSurfaceVariant
                    )
                }
            }
        } else {
            // The placeholder is the same size as the missing button, so the down and remove
            // buttons stay in the same column as in the other rows.
            Spacer(Modifier.size(Dimens.controlHeight))
        }
        if (!esUltimo) {
            AppTooltip(tooltip = "Bajar") {
                IconButton(onClick = onBajar, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                    Icon(
                        Icons.Filled.KeyboardArrowDown,
                        contentDescription = "Bajar",
                        tint = if (enabled) cs.primary else cs.onSurfaceVariant
                    )
                }
            }
        } else {
            // Keeps the remove button aligned on the last row, which has no down button.
            Spacer(Modifier.size(Dimens.controlHeight))
        }

        // Remove is shown on every row, including when only one option is left.
        AppTooltip(tooltip = "Quitar") {
            IconButton(onClick = onQuitar, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                // The description names the option, so screen readers can tell the remove buttons
                // apart.
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Quitar ${opcion.valor}",
                    tint = if (enabled) cs.error else cs.onSurfaceVariant
                )
            }
        }
    }
}
