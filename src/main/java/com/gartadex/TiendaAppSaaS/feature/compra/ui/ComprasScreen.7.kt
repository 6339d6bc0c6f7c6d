package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import kotlin.ranges.coerceIn

// Content of the BoxWithConstraints in ComprasContent: the elevated card that holds the
// purchase list, with the side panel placed beside it while it is open.
@Composable
private fun BoxWithConstraintsScope.ComprasPanels(
    abierto: Boolean,
    state: CompraUiState,
    actions: ComprasActions,
    puedeRegistrar: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // The panel takes 45% of the available width, kept within the detail width bounds.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.VentasDetalleMinWidth, Dimens.VentasDetalleMaxWidth)
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        // weight(1f) gives the card whatever width the fixed-width panel and the spacing leave, so
        // it spans the whole row while the panel is closed.
        AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize()) {
                Listado(state, actions, puedeRegistrar)
            }
        }
        // A closed panel is not composed at all, so the spacedBy gap appears only while it is
        // open.
        if (abierto) {
            // For example, 800dp of available width gives 360dp before clamping.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
