package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.R
import com.gartadex.TiendaAppSaaS.core.designsystem.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow

/**
 * Shows the state filters as tabs. Each entry of FILTROS_ESTADO_COTIZACION is a pair: first is the
 * filter value compared with state.filtroEstado, second is the tab label.
 */
@Composable
private fun FiltrosEstado(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    // Si el filtro actual no está en la lista, se marca el primero.
    val filtroSeleccionado = FILTROS_ESTADO_COTIZACION.firstOrNull { it.first == state.filtroEstado }
        ?: FILTROS_ESTADO_COTIZACION.first()

    // The highlighted tab is derived from state, not from the tap, so the row only reflects a
    // change once state.filtroEstado does.
    AppTabRow(
        tabs = FILTROS_ESTADO_COTIZACION,
        selectedTab = filtroSeleccionado,
        text = { it.second },
        onTabSelected = { actions.onFiltroEstado(it.first) },
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium)
    )
}

/**
 * Opt-in is needed because FlowRow is experimental. Chips wrap onto new lines instead of
 * scrolling.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters nothing is emitted, not even the padded row, so no empty gap is left.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme

    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // The index tells onClickFiltrosActivos which filter to remove, so it relies on the order
        // chipsFiltrosActivos returns. A tap anywhere on the chip, not just the icon, triggers it.
        chips.forEachIndexed { indice, etiqueta ->
            InputChip(
                selected = true,
                onClick = {
                    onClickFiltrosActivos(indice, actions)
                },
                label = { Text(etiqueta, style = MaterialTheme.typography.labelSmall) },
                trailingIcon = {
                    Icon(
                        AppIcons.Close,
                        contentDescription = stringResource(R.string.cot_quitar_filtro),
                        modifier = Modifier.size(12.dp),
                        tint = cs.accentBlue, // Coherencia de color de los chips con la acción contextual
                    )
                },
                colors = InputChipDefaults.inputChipColors(
                    selectedContainerColor = cs.accentBlueBg,
                    selectedLabelColor = cs.accentBlue,
                    selectedTrailingIconColor = cs.accentBlue,
                ),
                border = InputChipDefaults.inputChipBorder(
                    enabled = true, selected = true,
                    borderColor = cs.accentBlue, selectedBorderColor = cs.accentBlue, borderWidth = 1.dp,
                ),
            )
        }
    }
}
