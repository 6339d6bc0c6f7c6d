package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Host composable that connects the physical box form panel to its view model and its dialogs.
@Composable
fun CajaFisicaFormPanelHost(
    viewModel: CajasFisicasViewModel,
    modifier: Modifier = Modifier,
    onCancelar: (() -> Unit)? = null
) {
    val state by viewModel.uiState.collectAsState()
    // Without a caller-supplied onCancelar, cancelling falls back to the view model's atras().
    CajaFisicaFormPanel(
        state = state,
        callbacks = CajaFormCallbacks(
            onUpdateForm = viewModel::updateForm,
            onGuardar = viewModel::guardar,
            onCancelar = onCancelar ?: { viewModel.atras() },
            onReintentarCarga = viewModel::reintentarEdicion,
            onUsarEsteEquipo = viewModel::pedirUsarEsteEquipo
        ),
        puedeUsarEsteEquipo = viewModel.puedeUsarEsteEquipo,
        modifier = modifier
    )
    // The panel button only requests the device switch; usarEsteEquipo runs only after confirming
    // this dialog, shown while confirmarReemplazo is set.
    if (state.confirmarReemplazo) {
        ReemplazarDispositivoDialog(
            onConfirm = viewModel::usarEsteEquipo,
            onDismiss = viewModel::cerrarReemplazo
        )
    }
    // dialogState is read from the view model directly, not from the collected uiState.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )
}
