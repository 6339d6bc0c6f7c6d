/*
 * Draws a generic tab strip in which each option becomes a clickable column. That column's label,
 * optional icon and underline take the primary color only when the option equals the selected
 * value. The strip does not store any selection: the caller owns the selected value and changes it
 * in response to onSelect. A divider runs under the whole strip, and a preview shows three string
 * tabs sharing the width.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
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
 * Fila de pestañas horizontal; la pestaña seleccionada se resalta con color y un subrayado.
 * Con [llenarAncho] las pestañas reparten el ancho; si no, la fila se desplaza en horizontal.
 */
@Composable
fun <T> AppTabRow(
    opciones: List<T> = emptyList(),
    seleccionada: T? = null,
    label: (T) -> String = { it.toString() },
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    llenarAncho: Boolean = false,
    paddingPestanas: PaddingValues = PaddingValues(0.dp),
    icono: (T) -> ImageVector? = { null },
) {
    val cs = AppTheme.colorScheme
    Column(modifier = modifier.fillMaxWidth()) {
        // When filling the width, each tab gets weight(1f) and zero spacing, so three tabs split
        // the row into equal thirds that touch. Otherwise the row scrolls horizontally, so tabs
        // wider than the screen stay reachable.
        Row(
            modifier = (if (llenarAncho) Modifier.fillMaxWidth() else Modifier.horizontalScroll(rememberScrollState()))
                .padding(paddingPestanas),
            horizontalArrangement = if (llenarAncho) Arrangement.spacedBy(0.dp) else Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // The match uses equals on T, so a null selection highlights no tab and equal
            // duplicates would both highlight. An empty list leaves only the divider.
            opciones.forEach { opcion ->
                val elegida = opcion == seleccionada
                // Remembered by position inside the loop, so each tab slot keeps one source,
                // shared by appHover and clickable.
                val interactionSource = remember { MutableInteractionSource() }
                // The indication is null, so clicks show no default ripple. Role.Tab plus the
                // selected semantics let accessibility services announce the tab and whether it is
                // chosen.
                Column(
                    modifier = Modifier
                        .let { if (llenarAncho) it.weight(1f) else it }
                        .clip(AppTheme.shapes.small)
                        .appHover(interactionSource = interactionSource)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            role = Role.Tab,
                        ) { onSelect(opcion) }
                        .semantics { this.selected = elegida },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // One color drives the icon, the text and, via primary, the underline, so they
                    // always change together.
                    val contenido = if (elegida) cs.primary else cs.onSurfaceVariant
                    Row(
                        modifier = Modifier.padding(
                            horizontal = Dimens.spaceLarge,
                            vertical = Dimens.spaceMedium,
                        ),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null from icono skips the icon and its spacing, and only the label is
                        // shown.
                        icono(opcion)?.let { AppIcon(it, null, modifier = Modifier.size(14.dp), tint = contenido) }
                        AppText(
                            text = label(opcion),
                            style = AppTheme.typography.labelLarge,
                            color = contenido,
                            fontWeight = if (elegida) FontWeight.SemiBold else FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                    // The underline is always 2 dp tall and only turns transparent when
                    // unselected. This keeps every tab the same height, so labels don't shift when
                    // the selection changes.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(if (elegida) cs.primary else Color.Transparent),
                    )
                }
            }
        }
        // The divider sits outside the scrolling row, so it spans the full width even when the
        // tabs scroll.
        AppDivider()
    }
}

@Preview(name = "Pestañas", widthDp = 640, heightDp = 120)
@Composable
private fun AppTabRowPreview() = TiendaAppSaaSTheme {
    // The label is identity here because the options are already display strings.
    AppTabRow(
        opciones = listOf("Resumen", "Miembros", "Facturas"),
        seleccionada = "Resumen",
        label = { it },
        onSelect = {},
        llenarAncho = true,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceExtraLarge),
    )
}
