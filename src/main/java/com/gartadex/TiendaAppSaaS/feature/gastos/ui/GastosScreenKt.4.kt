package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Chips de los filtros activos, cada uno con × para quitarlo, y un botón para
 * limpiar todos cuando hay más de uno.
 */
@Composable
private fun FlowRowScope.FiltrosActivosContenido(
    chips: List<Pair<GastoFiltroCampo, String>>,
    actions: GastosActions,
    colorScheme: ColorScheme,
) {
    // The whole chip is the click target, so a tap anywhere on it removes that filter. The close
    // icon has no handler of its own.
    chips.forEach { (campo, label) ->
        Row(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .background(colorScheme.secondaryContainer)
                .desktopPointer(true)
                .clickable { actions.quitarFiltro(campo) }
                .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One line keeps every chip the same height in the flow row, however long its label.
            AppText(
                label,
                style = AppTheme.typography.labelMedium,
                color = colorScheme.onSecondaryContainer,
                maxLines = 1,
            )
            // The description includes the label so a screen reader can tell the chips' remove
            // actions apart.
            AppIcon(
                imageVector = AppIcons.close,
                contentDescription = "Quitar $label",
                modifier = Modifier.size(14.dp),
                tint = colorScheme.onSecondaryContainer,
            )
        }
    }
    // With one chip its own tap is enough, so the clear-all button shows only from two chips on.
    // An empty list renders nothing.
    if (chips.size > 1) {
        AppTextButton(onClick = actions.limpiarFiltros) {
            AppText("Limpiar filtros")
        }
    }
}

/** Contenido de la caja de recarga del listado: la tabla de los gastos visibles. */
@Composable
private fun BoxScope.ListadoRecarga(
    visibles: List<GastoResumenResponse>,
    state: GastosUiState,
    compacta: Boolean,
    actions: GastosActions,
) {
    // The table gets only the already filtered visible rows, and clicks open a gasto by its id.
    GastosTabla(
        gastos = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        onClickGasto = { actions.abrirGasto(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
