package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlin.collections.listOfNotNull
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Barra inferior con las herramientas del editor; el ajuste activo se pinta con el color `primary`.
 *
 *  - Rotar / Voltear son acciones instantáneas, nunca se quedan "activas".
 *  - Con [habilitado] en `false` toda la barra se atenúa y no responde.
 */
@Composable
private fun BarraHerramientas(
    disponibles: Set<HerramientaEditor>,
    actual: HerramientaEditor?,
    habilitado: Boolean,
    onHerramienta: (HerramientaEditor) -> Unit,
    onRotar: () -> Unit,
    onVoltear: () -> Unit,
) {
    // Entries that come back null are dropped, so tools outside the available set leave no gap;
    // the list order is the on-screen order.
    val acciones = listOfNotNull(
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.crop, HerramientaEditor.RECORTAR),
        AccionHerramienta(AppIcons.rotateRight, "Rotar", seleccionado = false, onClick = onRotar),
        AccionHerramienta(AppIcons.flip, "Voltear", seleccionado = false, onClick = onVoltear),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.fitScreen, HerramientaEditor.MARGEN),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.photoFilter, HerramientaEditor.FILTROS),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.tune, HerramientaEditor.AJUSTES),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.palette, HerramientaEditor.FONDO),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.aspectRatio, HerramientaEditor.TAMANO),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.textFields, HerramientaEditor.TEXTO),
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(Dimens.spaceExtraLarge, Dimens.spaceMedium),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        acciones.forEach { ItemHerramienta(it, habilitado) }
    }
}

@Composable
private fun ItemHerramienta(accion: AccionHerramienta, habilitado: Boolean) {
    val cs = AppTheme.colorScheme
    // Disabled wins over selected, so an active tool is still dimmed while the bar is off.
    val color = when {
        !habilitado -> cs.onSurface.copy(alpha = 0.38f)
        accion.seleccionado -> cs.primary
        else -> cs.onSurfaceVariant
    }
    // The same interaction source feeds appHover and clickable so hover tracks the real clicks;
    // indication is null, so there is no ripple and the only feedback comes from appHover.
    val fuente = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .appHover(habilitado, fuente)
            .clickable(
                interactionSource = fuente,
                indication = null,
                enabled = habilitado,
                role = Role.Button,
                onClick = accion.onClick,
            )
            .widthIn(min = 72.dp)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description because the label below already names the action.
        AppIcon(accion.icono, contentDescription = null, tint = color)
        AppText(accion.etiqueta, color = color, style = AppTheme.typography.labelSmall)
    }
}

/** Etiqueta legible del ratio en curso: 1:1, 16:9, 4:3 o, si no, el ratio redondeado a N:1 o 1:N. */
private fun etiquetaProporcion(ratio: Float): String {
    return when {
        // Only an exact 1 is labelled 1:1; near-square ratios fall through to the rounding
        // branches.
        ratio == 1f -> "1:1"
        // A tolerance of 0.01 absorbs float error from width/height division.
        abs(ratio - 16f / 9f) < 0.01f -> "16:9"
        abs(ratio - 4f / 3f) < 0.01f -> "4:3"
        // Rounds to the nearest whole number, e.g. 1.5 gives "2:1" and 0.3 gives 1/0.3 ≈ 3.33, so
        // "1:3".
        ratio >= 1f -> "${ratio.roundToInt()}:1"
        else -> "1:${(1f / ratio).roundToInt()}"
    }
}
