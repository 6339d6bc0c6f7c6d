package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Lays out the register cards of the stations in a scrollable grid; the number of
// columns follows from the available width and a minimum card width.
@Composable
private fun EstacionesBoxContent(
    state: com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaUiState,
    viewModel: com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean,
    boxWithConstraints: BoxWithConstraintsScope
) {
    val espacio = Dimens.spaceLarge
    val minAnchoTarjeta = 260.dp
    // n cards fit when n × min + (n − 1) × space ≤ width, so n = (width + space) / (min + space),
    // truncated. With 16.dp spacing and 820.dp width: 836 / 276 = 3.03, so 3 columns.
    val columnas =
        (((boxWithConstraints.maxWidth + espacio) / (minAnchoTarjeta + espacio)).toInt())
            .coerceAtLeast(1)
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(espacio)
    ) {
        for (fila in state.cajas.chunked(columnas)) {
            // IntrinsicSize.Min with fillMaxHeight on each card makes every card in a row as tall
            // as the tallest.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(espacio),
                verticalAlignment = Alignment.Top
            ) {
                for (caja in fila) {
                    // Keyed by id so a card keeps its composition state when the list order
                    // changes.
                    key(caja.id) {
                        CajaEstadoCard(
                            caja = caja,
                            seleccionada = state.cajaSeleccionadaId == caja.id,
                            habilitarAbrir = viewModel.habilitarAbrir(caja),
                            puedeVerTurno = viewModel.puedeVerTurno(caja),
                            modoPos = viewModel.modoPos,
                            puedeAbrirCaja = viewModel.puedeAbrirCaja,
                            onAbrir = { viewModel.iniciarAbrir(caja) },
                            onVerTurno = { viewModel.verTurno(caja, conSupervision) },
                            onEntrarCaja = if (conCaja) ({ viewModel.entrarCaja(caja) }) else null,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        )
                    }
                }
                // Fill the remaining columns of the last row so the cards keep their width
                repeat(columnas - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
