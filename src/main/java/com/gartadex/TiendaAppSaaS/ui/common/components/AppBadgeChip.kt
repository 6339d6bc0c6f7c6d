/*
 * Renders a selectable pill-shaped chip whose background, content color, shadow and font weight
 * switch between two looks based on one selection flag. The body first collapses several alias
 * parameters into a single text, flag and icon, then derives animated colors from the flag. One
 * remembered interaction source is passed to both the clickable Surface and the Row's hover
 * modifier, so both observe the same interactions. Two private composables render sample rows, one
 * with the primary parameters and one with the aliases.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

@Composable
fun AppBadgeChip(
    texto: String = "",
    seleccionado: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icono: ImageVector? = null,
    label: String? = null, isSelected: Boolean? = null, selected: Boolean? = null,
    icon: ImageVector? = null, leadingIcon: ImageVector? = null,
) {
    // Aliases win over the defaults: when label is non-null it replaces texto, so a caller passing
    // both sees only label.
    val texto = label ?: texto
    // Resolution order is isSelected, then selected, then seleccionado; for example isSelected =
    // false with selected = true yields false, because the first non-null value is taken.
    val seleccionado = isSelected ?: selected ?: seleccionado
    // Takes the first non-null of icono, icon and leadingIcon; when all three are null, no icon is
    // drawn.
    val icono = icono ?: icon ?: leadingIcon
    val cs = MaterialTheme.colorScheme
    // Remembered so the same source survives recomposition; the Surface and appHover below both
    // receive this one instance.
    val interaccion = remember { MutableInteractionSource() }

    // Both colors animate over 200 ms, toward primary and onPrimary when selected and toward
    // surface and onSurfaceVariant otherwise, so toggling the flag fades instead of snapping.
    val fondo by animateColorAsState(
        targetValue = if (seleccionado) cs.primary else cs.surface,
        animationSpec = tween(200),
        label = "chip_fondo",
    )
    val contenido by animateColorAsState(
        targetValue = if (seleccionado) cs.onPrimary else cs.onSurfaceVariant,
        animationSpec = tween(200),
        label = "chip_texto",
    )

    Surface(
        onClick = onClick,
        modifier = modifier.desktopPointer(),
        shape = AppTheme.badgeShape,
        color = fondo,
        contentColor = contenido,
        tonalElevation = 0.dp,
        shadowElevation = if (seleccionado) 2.dp else 1.dp,
        interactionSource = interaccion,
        border = null,
    ) {
        Row(
            modifier = Modifier
                .appHover(interactionSource = interaccion, shape = AppTheme.badgeShape)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is tinted with the same animated content color as the text, so the two stay
            // in step during the fade.
            if (icono != null) {
                AppIcon(icono, contentDescription = null, modifier = Modifier.size(14.dp), tint = contenido)
            }
            AppText(
                text = texto,
                style = MaterialTheme.typography.labelMedium,
                color = contenido,
                fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
        }
    }
}

@Preview
@Composable
private fun AppBadgeChipPreview() {
    TiendaAppSaaSTheme {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppBadgeChip(texto = "Todos", seleccionado = true, onClick = {})
            AppBadgeChip(texto = "Laptops", seleccionado = false, onClick = {})
            AppBadgeChip(texto = "Audio", seleccionado = false, onClick = {}, icono = null)
        }
    }
}

/**
 * Uses the alias parameters: the first positional argument fills texto, while isSelected and icon
 * override seleccionado and icono.
 */
@Composable
private fun AppBadgeChipFilas() {
    AppSurface(color = AppTheme.colorScheme.background) {
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppBadgeChip("Todos", isSelected = true, onClick = {})
            AppBadgeChip("Bebidas", isSelected = false, onClick = {})
            AppBadgeChip("Lácteos", isSelected = false, onClick = {}, icon = AppIcons.inventory2)
        }
    }
}
