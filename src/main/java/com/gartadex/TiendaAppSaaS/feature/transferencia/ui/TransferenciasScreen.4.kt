package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

@Composable
fun TransferenciasContent(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    modifier: Modifier = Modifier
) {
    val abierto = state.detalleVisible || state.crearVisible
    val panel: @Composable (Modifier) -> Unit = { panelModifier -> PanelDerecho(panelModifier) }

    // maxWidth is measured inside the padding, so for 1000dp available the panel asks for 450dp
    // before clamping.
    BoxWithConstraints(modifier = modifier.fillMaxSize().padding(Dimens.spaceMedium)) {
        // Ancho del panel: 45 % del ancho disponible, acotado entre mínimo y máximo.
        val anchoPanel = (maxWidth * 0.45f).coerceIn(
            Dimens.ventasDetalleMinWidth,
            Dimens.ventasDetalleMaxWidth
        )

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the list whatever width is left after the panel and spacing, so it
            // fills the whole row while the panel is closed.
            AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Listado(state, actions, puedeCrear)
                }
            }
            // The panel leaves composition when neither detail nor create is visible, so state it
            // remembers is dropped.
            if (abierto) {
                panel(Modifier.width(anchoPanel).fillMaxHeight())
            }
        }
    }
}
