package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

// In two-column mode, cards alternate between the left (even index) and right (odd index) columns.
@Composable
private fun SeccionCards(
    columnas: Boolean,
    cards: List<@Composable () -> Unit>,
) {
    if (columnas) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            for (lado in 0..1) {
                // Equal weight gives both columns the same width, even when one holds more cards
                // or none.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each column walks the whole list and keeps only its own parity, so order
                    // within a column is preserved. With five cards, the left gets 0, 2, 4 and the
                    // right gets 1, 3.
                    cards.forEachIndexed { index, card ->
                        if (index % 2 == lado) card()
                    }
                }
            }
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // Single-column mode keeps the list order.
            cards.forEach { it() }
        }
    }
}

@Preview(widthDp = 1100, heightDp = 520)
@Composable
private fun TurnosPreview() {
    TiendaAppSaaSTheme {
        SeccionTurnos(
            rangoSeleccionado = RangoConsolidado.Hoy,
            ventasHoy = PreviewData.ventasHoy,
            ventas7d = PreviewData.ventas7d,
            ventasMes = PreviewData.ventasMes,
            ventasAnio = PreviewData.ventasAnio,
            ventasCustomRango = PreviewData.ventasHoy,
        )
    }
}
