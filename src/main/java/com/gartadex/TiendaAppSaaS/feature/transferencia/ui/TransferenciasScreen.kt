package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Screen entry point: wires the view model's state, actions, dialog and startup load into
// the transferencias content.
@Composable
fun TransferenciasScreen(
    viewModel: TransferenciasViewModel
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model so the same actions instance survives recomposition instead of being
    // rebuilt from new method references each time.
    val actions = remember(viewModel) {
        TransferenciasActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onFiltroEstadoOrigenChange = viewModel::cambiarFiltro,
            onPageChange = viewModel::cargarPagina,
            onPageSizeChange = viewModel::cambiarPageSize,
            onRefresh = viewModel::refresh,
            onTransferenciaClick = viewModel::seleccionar,
            onDetalleRefresh = viewModel::refreshDetalle,
            onBack = viewModel::atras,
            onCreateClick = viewModel::abrirCrear
        )
    }
    TransferenciasContent(
        uiState = state,
        actions = actions,
        puedeCrear = viewModel.puedeCrear,
        formContent = { formModifier -> contentLambda(viewModel, state, formModifier) }
    )
    val dialogState = viewModel.dialogState
    DialogResponseBackend(
        state = dialogState,
        onDismiss = viewModel::cerrarDialogo
    )
    // Keyed on the view model, so the load runs once when the screen enters composition and again
    // only if a different view model is passed, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
}
