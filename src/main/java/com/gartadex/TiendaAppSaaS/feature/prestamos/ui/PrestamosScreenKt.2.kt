package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// --- Panel lateral ---

@Composable
private fun BoxWithConstraintsScope.PrestamosBoxContent(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeCrear: Boolean,
) {
    // Ancho del panel según el ancho disponible, acotado entre el mínimo y el máximo.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the list whatever width the panel leaves, so with the panel closed the
        // list takes the whole row.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Listado(this, state, actions, puedeCrear)
            }
        }
        // When closed, the panel is not composed, so spacedBy adds no gap after the list.
        if (abierto) {
            // The panel gets a fixed width. For example, 1000dp available gives 450dp, then
            // clamped to the min and max bounds.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
