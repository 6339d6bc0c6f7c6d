package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

/** Panel de detalle de la venta [ventaId]: la abre en [viewModel] y muestra su consulta. */
@Composable
fun VentaDetallePanel(viewModel: VentaDetalleViewModel, ventaId: Long, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    // Keyed on the id, so a new sale reloads and the same one does not.
    LaunchedEffect(ventaId) { viewModel.abrir(ventaId) }
    VentaDetalleConAcciones(viewModel, onCerrar, null, modifier)
}

/** Panel de detalle de la venta ya abierta en [vm]. */
@Composable
fun VentaDetallePanel(vm: VentaDetalleViewModel, cerrarDetalle: () -> Unit, modifier: Modifier = Modifier) {
    VentaDetalleConAcciones(vm, cerrarDetalle, null, modifier)
}
