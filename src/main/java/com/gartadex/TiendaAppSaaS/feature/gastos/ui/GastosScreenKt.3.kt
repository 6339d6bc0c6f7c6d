package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoPanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel

/**
 * Entry point for the gastos feature. If consumoInternoViewModel is left null, the CONSUMO_INTERNO
 * panel mode draws nothing.
 */
@Composable
fun GastosScreen(
    viewModel: GastosViewModel,
    modifier: Modifier = Modifier,
    consumoInternoViewModel: ConsumoInternoViewModel? = null
) {
    // Each new uiState emission recomposes this screen, and the snapshot is passed down so the
    // children never collect the flow themselves.
    val state by viewModel.uiState.collectAsState()
    GastosScreenContent(
        consumoInterno = consumoInternoViewModel,
        viewModel = viewModel,
        uiState = state,
        modifier = modifier
    )
}

// Draws the consumo interno, form or detail panel for the current panel mode.
@Composable
private fun GastosScreenContent(
    consumoInterno: ConsumoInternoViewModel?,
    viewModel: GastosViewModel,
    uiState: GastosUiState,
    modifier: Modifier
) {
    // Every mode other than CONSUMO_INTERNO, CREAR and EDITAR falls to the detail content, so a
    // new panel mode lands there unless it gets its own branch.
    when (uiState.panelMode) {
        GastoPanelMode.CONSUMO_INTERNO ->
            // Nothing is shown when no consumo interno view model was provided
            consumoInterno?.let { model ->
                ConsumoInternoPanel(
                    model,
                    onVolver = remember(viewModel) { viewModel::volverAlListado },
                    onRegistrado = remember(viewModel) { viewModel::consumoInternoRegistrado },
                    modifier = modifier
                )
            }
        // Creating and editing share one form, so any difference between them has to come from
        // uiState.
        GastoPanelMode.CREAR, GastoPanelMode.EDITAR ->
            GastoFormPanel(
                uiState = uiState,
                callbacks = GastoFormCallbacks(
                    onDescripcionChange = remember(viewModel) { viewModel::actualizarDescripcion },
                    onMontoChange = remember(viewModel) { viewModel::actualizarMonto },
                    onTipoChange = remember(viewModel) { viewModel::actualizarTipo },
                    onFechaChange = remember(viewModel) { viewModel::actualizarFecha },
                    onLimpiarError = remember(viewModel) { viewModel::limpiarErrorFormulario },
                    onGuardar = remember(viewModel) { viewModel::guardar },
                    onCancelar = remember(viewModel) { viewModel::volverAlListado }
                ),
                modifier = modifier
            )
        else ->
            GastoDetalleContent(
                uiState = uiState,
                callbacks = GastoDetalleCallbacks(
                    onEditar = remember(viewModel) { viewModel::editarDesdeDetalle },
                    onEliminar = remember(viewModel) { viewModel::eliminarDesdeDetalle },
                    onCancelar = remember(viewModel) { viewModel::limpiarAnulacion },
                    onVolver = remember(viewModel) { viewModel::volverAlListado },
                    onConfirmarAnulacion = remember(viewModel) { viewModel::confirmarAnulacion },
                    onClearFormError = remember(viewModel) { viewModel::limpiarErrorFormulario },
                    onDismissError = remember(viewModel) { viewModel::limpiarErrorFormulario }
                ),
                permisos = PermisosDetalleGasto(
                    puedeEditar = viewModel.puedeEditar,
                    puedeAnular = viewModel.puedeAnular
                ),
                modifier = modifier
            )
    }
}
