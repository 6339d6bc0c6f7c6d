package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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

// Places the counting list in a card, with the side panel beside it when it is open.
@Composable
private fun BoxWithConstraintsScope.ConteosContentBox(abierto: Boolean, panel: @Composable (Modifier) -> Unit, state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos) {
    // Panel width: 45% of the available width, kept within the design limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
        // weight(1f) gives the list whatever width the fixed-width panel leaves, or the whole row
        // when the panel is closed.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize()) {
                Listado(state, actions, permisos)
            }
        }
        // spacedBy only spaces between children, so no gap is left once the panel is closed.
        if (abierto) {
            // With 800dp available, the panel asks for 360dp before clamping.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
