package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

/** Detalle de solo lectura de la venta abierta en [VentaDetalleViewModel] (reportes). */
@Composable
fun VentaDetalleConsultaPanel(vm: VentaDetalleViewModel, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    val state by vm.uiState.collectAsState()
    VentaDetalleCuerpo(state, onCerrar, null, modifier)
}
