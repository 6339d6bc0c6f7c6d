package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip

// Horizontally scrolling row of warehouse filter chips; draws nothing when there are no warehouses.
@Composable
private fun SelectorBodega(state: InventarioUiState, actions: InventarioActions) {
    // Returning before the Row means an empty list also drops the bottom spacing, so no blank gap
    // is left.
    if (state.bodegas.isEmpty()) return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(bottom = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // A chip is selected only when its id equals state.bodegaId; if that id matches no
        // warehouse, no chip is highlighted.
        state.bodegas.forEach { bodega ->
            val selected = state.bodegaId == bodega.id
            // Click handler remembered per actions and warehouse
            val onClick = remember(actions, bodega) { { actions.cambiarBodega(bodega.id) } }
            // The handler ignores the selection state, so tapping always requests this warehouse,
            // even when it is already selected.
            AppFilterChip(
                selected = selected,
                onSelectedChange = onClick,
                label = { Text(bodega.nombre) }
            )
        }
    }
}
