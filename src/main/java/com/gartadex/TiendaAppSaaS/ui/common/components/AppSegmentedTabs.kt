/*
 * Draws a segmented tab row: a rounded track holds one clickable pill per option, and the pill
 * whose option equals the selected value gets a surface background and primary-colored content.
 * The caller owns the selection, so a tap only calls the select callback, and the highlight moves
 * only when the caller passes a new selected value. Alternative parameter names are merged before
 * drawing. Each pill may also show an optional icon and a count badge.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

/**
 * Control segmentado: la opción seleccionada se destaca con una píldora sobre un carril recesivo
 * (`surfaceContainerHigh`). Usa los tokens del sistema, no colores fijos.
 *
 * Genérica en [T]: necesita únicamente la opción seleccionada, el mapeo a texto y la acción. El
 * icono y el contador (insignia con conteo >0) son opcionales.
 */
@Composable
fun <T> AppSegmentedTabs(
    opciones: List<T> = emptyList(),
    seleccionada: T? = null,
    label: (T) -> String = { it.toString() },
    onSelect: (T) -> Unit = {},
    modifier: Modifier = Modifier,
    icono: (T) -> ImageVector? = { null },
    contador: (T) -> Int? = { null },
    // Los mismos datos con los nombres que usan algunas pantallas.
    options: List<T>? = null,
    tabs: List<T>? = null,
    selected: T? = null,
    onSelected: ((T) -> Unit)? = null,
) {
    // options wins over tabs, which wins over opciones; for example, passing tabs = listOf("A",
    // "B") with opciones left at its default yields ["A", "B"], and an empty list draws an empty
    // track.
    val opciones = options ?: tabs ?: opciones
    // selected overrides seleccionada only when non-null; if neither is set, no pill is
    // highlighted unless an option is itself null, since null == null.
    val seleccionada = selected ?: seleccionada
    // onSelected replaces onSelect when given; the default onSelect does nothing, so tapping then
    // changes nothing.
    val onSelect = onSelected ?: onSelect
    val colors = AppTheme.colorScheme
    val track = AppTheme.shapes.large
    val pill = AppTheme.shapes.medium
    // Padding and spacing use the same token, so the gap between pills equals the inset from the
    // track edge.
    Row(
        modifier
            .clip(track)
            .background(colors.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
        verticalAlignment = Alignment.Top,
    ) {
        // Selection is by equality, so every option equal to the selected value is highlighted;
        // the remember calls inside this loop are positional, so reordering options can hand a
        // pill another pill's interaction source.
        opciones.forEach { opcion ->
            val elegida = opcion == seleccionada
            val contenido = if (elegida) colors.primary else colors.onSurfaceVariant
            val fuente = if (elegida) FontWeight.SemiBold else FontWeight.Medium
            // The same source feeds appHover and clickable, so hover styling reacts to the pill's
            // own interactions; with indication set to null no default ripple is drawn.
            val interaction = remember { MutableInteractionSource() }
            // Keyed on the callback and the option, so the click lambda is rebuilt only when
            // either changes.
            val onClick = remember(onSelect, opcion) { { onSelect(opcion) } }
            // Role.Tab together with the selected semantics flag lets accessibility services
            // announce which tab is current.
            Row(
                Modifier
                    .height(Dimens.minimumInteractiveSize)
                    .clip(pill)
                    .background(if (elegida) colors.surface else Color.Transparent)
                    .appHover(interactionSource = interaction, shape = pill)
                    .clickable(
                        interactionSource = interaction,
                        indication = null,
                        role = Role.Tab,
                        onClick = onClick,
                    )
                    .semantics { this.selected = elegida }
                    .padding(horizontal = Dimens.spaceLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is tinted with the same content color as the label, so it follows the
                // selection state.
                icono(opcion)?.let { AppIcon(it, null, Modifier.size(16.dp), contenido) }
                AppText(label(opcion), color = contenido, fontWeight = fuente, maxLines = 1, style = AppTheme.typography.labelLarge)
                // Null, zero or negative counts show no badge; a count of 3 shows "3" on
                // primaryContainer for the selected pill and on surfaceContainerHighest otherwise.
                contador(opcion)?.takeIf { it > 0 }?.let { n ->
                    AppText(
                        n.toString(),
                        Modifier
                            .clip(AppTheme.badgeShape)
                            .background(if (elegida) colors.primaryContainer else colors.surfaceContainerHighest)
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                        color = if (elegida) colors.onPrimaryContainer else colors.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun AppSegmentedTabsPreview() {
    TiendaAppSaaSTheme {
        // Only seleccionada is set and contador returns 3 for "Historial", so "Ventas" is
        // highlighted and "Historial" carries a badge.
        AppSegmentedTabs(
            opciones = listOf("Ventas", "Historial"),
            seleccionada = "Ventas",
            label = { it },
            onSelect = {},
            contador = { if (it == "Historial") 3 else null },
        )
    }
}
