package com.gartadex.TiendaAppSaaS.feature.cliente.ui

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

// Lays out the clients list card beside an optional side panel, sized from the available width.
@Composable
private fun BoxWithConstraintsScope.ClientesPanelLayout(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes
) {
    // Ancho del panel lateral igual que Ventas (fracción + min/max por tokens).
    val anchoPanel = (maxWidth * 0.45f).coerceIn(
        Dimens.ventasDetalleMinWidth,
        Dimens.ventasDetalleMaxWidth
    )
    // The weighted card receives whatever width remains after the panel and spacing.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // Lista en una única tarjeta que ocupa el espacio restante.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize()) {
                Listado(state, actions, permisos)
            }
        }
        // When closed, the panel is not composed at all, so the weighted card takes the whole row.
        if (abierto) {
            // The panel gets a fixed width: a 1000.dp maxWidth gives 450.dp, which is then clamped
            // to the min/max tokens.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
