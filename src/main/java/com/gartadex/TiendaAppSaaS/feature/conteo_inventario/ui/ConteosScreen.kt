package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Top-level screen composable: wires the view model's state, actions, permissions and dialog
// into the content, and starts the initial load.
@Composable
fun ConteosScreen(viewModel: ConteosViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    // Rebuilt on every recomposition, so it always reflects the view model's current permission
    // flags.
    val permisos = ConteoPermisos(
        crear = viewModel.puedeCrear,
        crearRevision = viewModel.puedeCrearRevision,
        verResumen = viewModel.puedeVerResumen,
        capturar = viewModel.puedeCapturar
    )

    // Remembered per view model so the same ConteosActions instance survives recompositions and
    // children don't receive fresh lambdas on every uiState change; it is rebuilt only when a
    // different view model is passed.
    val actions = remember(viewModel) {
        ConteosActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onFiltroChange = viewModel::cambiarFiltro,
            onPageChange = viewModel::cargarPagina,
            onPageSizeChange = viewModel::cambiarPageSize,
            onRefresh = viewModel::refresh,
            onAbrir = viewModel::abrirDesdeLista,
            onResumen = { resumen -> handleResumen(viewModel, resumen) },
            onRegistrar = viewModel::abrirRegistroDesdeLista,
            onRefreshPanel = viewModel::refreshPanel,
            onVolver = viewModel::volver,
            onCrear = viewModel::abrirCrear,
            onCrearInicial = viewModel::abrirCrearInicial,
            onCrearInicialObservacionChange = viewModel::setCrearInicialObservacion,
            onConfirmarCrearInicial = viewModel::confirmarCrearInicial,
            onCancelarCrearInicial = viewModel::cerrarCrearInicial,
            onAplicarFiltros = viewModel::abrirFiltros,
            onLimpiarFiltros = viewModel::limpiarFiltros,
            onQuitarFiltro = viewModel::quitarFiltro
        )
    }

    ConteosContent(
        uiState = uiState,
        actions = actions,
        permisos = permisos,
        screenBody = { modifier ->
            ConteosScreenBody(
                modifier = modifier,
                viewModel = viewModel,
                uiState = uiState
            )
        }
    )

    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Keyed on the view model, this runs when the screen enters composition and again whenever it
    // re-enters or a new view model is supplied, so the initial load can be requested more than
    // once.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
}

private fun handleResumen(viewModel: ConteosViewModel, resumen: ConteoResumenResponse) {
    viewModel.irAResumen(resumen)
}

@Composable
private fun ConteosScreenBody(
    modifier: Modifier,
    viewModel: ConteosViewModel,
    uiState: ConteosUiState
) {
}
