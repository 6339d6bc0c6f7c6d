package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

@Composable
private fun ColumnScope.GastosContentCard(state: GastosUiState, actions: GastosActions, puedeCrear: Boolean) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Listado(state, actions, puedeCrear)
    }
}

/**
 * Needs the BoxWithConstraints receiver so maxWidth can size the panel; 800dp gives 360dp before
 * the clamp.
 */
@Composable
private fun BoxWithConstraintsScope.GastosContentPanel(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // Side panel takes 45% of the available width, clamped to the detail panel limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the list card whatever width the panel and spacing leave, or the whole
        // row when the panel is closed.
        AppElevatedCard(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            content = { GastosContentCard(state, actions, puedeCrear) },
        )
        if (abierto) {
            // The panel must apply this modifier itself to get its width and full height.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
