package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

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
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// Places the list card and, when open, the side panel in a row; the panel width
// is 42% of the available width, kept between the minimum detail width and 720.dp.
@Composable
private fun BoxWithConstraintsScope.PropiedadesContentBox(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    val ancho = maxWidth
    // Example: 1200.dp wide gives 504.dp; 2000.dp gives 840.dp, capped to 720.dp. coerceIn throws
    // if Dimens.ventasDetalleMinWidth is larger than 720.dp.
    val anchoPanel = (ancho * 0.42f).coerceIn(Dimens.ventasDetalleMinWidth, 720.dp)

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight makes the list take whatever width is left after the panel and the spacing,
        // so it narrows when the panel opens.
        AppElevatedCard(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Listado(
                    state = state,
                    actions = actions,
                    permisos = permisos,
                )
            }
        }

        // When closed, no panel is composed and the list gets the full row width.
        if (abierto) {
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
