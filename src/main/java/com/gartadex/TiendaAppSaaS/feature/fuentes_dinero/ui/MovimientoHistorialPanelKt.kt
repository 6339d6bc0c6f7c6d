/*
 * Builds two groups of chips for the filter row of the movement-history panel: one for the date
 * range and one for the selected origins. Both read the current filter from
 * HistorialMovimientosState and report user choices through HistorialCallbacks. The range group
 * also passes the shared eligiendo state, together with the key "desde" or "hasta", to
 * setEligiendo. That key marks which end of a custom range is being picked.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import java.util.Calendar
import java.util.Locale

/**
 * A range is custom whenever h.rango is null. In that case the custom chip is selected and the
 * Desde/Hasta buttons appear.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.rangoChips(
    h: HistorialMovimientosState,
    callbacks: HistorialCallbacks,
    eligiendo: MutableState<String?>,
) {
    // Chips follow RangoFecha's declaration order. Selection is by equality, so at most one preset
    // chip is selected, and none when rango is null. Keying remember on callbacks and r keeps each
    // click lambda stable until either of them changes.
    RangoFecha.entries.forEach { r ->
        AppFilterChip(
            selected = h.rango == r,
            onClick = remember(callbacks, r) { { callbacks.onRango(r) } },
            label = { rangoChipLabel(r) },
        )
    }
    AppFilterChip(
        selected = h.rango == null,
        onClick = remember { { setEligiendo(eligiendo, "desde") } },
        label = { todosChipLabel(h) },
    )
    // Both buttons show the current h.desde and h.hasta through fechaCorta, so the chosen dates
    // stay visible next to the chips.
    if (h.rango == null) {
        // Rango personalizado: botones para elegir las fechas inicial y final.
        AppToolbarButton(
            description = "Desde",
            label = "Desde " + fechaCorta(h.desde),
            onClick = remember { { setEligiendo(eligiendo, "desde") } },
        )
        // This button differs from Desde only in the key it passes, "hasta".
        AppToolbarButton(
            description = "Hasta",
            label = "Hasta " + fechaCorta(h.hasta),
            onClick = remember { { setEligiendo(eligiendo, "hasta") } },
        )
    }
}

/**
 * Renders each origin as a compact chip; clicking anywhere on it removes that origin through
 * onQuitarOrigen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.origenChips(
    h: HistorialMovimientosState,
    callbacks: HistorialCallbacks,
    cs: ColorScheme,
    ty: Typography,
) {
    // Sorting by etiqueta gives a stable on-screen order whatever the set's iteration order. In
    // the modifier chain, clip comes before background so the fill gets rounded corners. Clickable
    // comes before padding so the padded area also responds to clicks.
    h.origenes.sortedBy { it.etiqueta }.forEach { origen ->
        // Chip compacto con × propio.
        Row(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .background(cs.secondaryContainer)
                .desktopPointer(true)
                .clickable(onClick = remember(callbacks, origen) { { callbacks.onQuitarOrigen(origen) } })
                .padding(start = 10.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is held to one line so every chip keeps the same height.
            AppText(
                text = origen.etiqueta,
                style = ty.labelMedium,
                color = cs.onSecondaryContainer,
                maxLines = 1,
            )
            // El chip completo quita el origen.
            AppIcon(
                AppIcons.close,
                "Quitar ${origen.etiqueta}",
                modifier = Modifier.size(14.dp),
                tint = cs.onSecondaryContainer,
            )
        }
    }
    // Limpiar appears only with two or more origins. With exactly one, clicking its chip already
    // clears the list.
    if (h.origenes.size > 1) {
        // onLimpiarOrigenes is passed as-is rather than wrapped in a remembered lambda like the
        // other handlers.
        AppTextButton(onClick = callbacks.onLimpiarOrigenes) {
            AppText("Limpiar")
        }
    }
}
