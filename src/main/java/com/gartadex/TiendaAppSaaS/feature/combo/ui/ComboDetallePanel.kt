package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Wires the combo detail panel's callbacks to the view model and renders ComboDetalleContent with them.
@Composable
fun ComboDetallePanel(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo,
    modifier: Modifier = Modifier
) {
    // Each reference is remembered against viewModel, so recompositions reuse the same function
    // instances and a different view model gets fresh ones bound to it. The callbacks holder
    // itself is rebuilt on every recomposition.
    val callbacks = ComboDetalleCallbacks(
        onClose               = remember(viewModel) { viewModel::cerrarPanel },
        onRefresh             = remember(viewModel) { viewModel::refreshDetalle },
        onEdit                = remember(viewModel) { viewModel::abrirEditar },
        onVerHistorial        = remember(viewModel) { viewModel::abrirHistorial },
        onCerrarHistorial     = remember(viewModel) { viewModel::cerrarHistorial },
        onAbrirCambioEstado   = remember(viewModel) { viewModel::abrirCambioEstado },
        onConfirmarCambioEstado = remember(viewModel) { viewModel::confirmarCambioEstado },
        onCerrarCambioEstado  = remember(viewModel) { viewModel::cerrarCambioEstado },
    )

    ComboDetalleContent(
        state     = state,
        callbacks = callbacks,
        permisos  = permisos,
        modifier  = modifier,
    )
}
