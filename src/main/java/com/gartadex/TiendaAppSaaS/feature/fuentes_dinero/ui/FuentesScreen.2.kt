package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

/*
 * Conecta el view model con el contenido, el diálogo de desactivación, el diálogo de
 * respuesta y los efectos que cargan datos y recogen los archivos exportados.
 */
@Composable
fun FuentesScreen(
    viewModel: FuentesViewModel,
    guardarArchivo: suspend (ArchivoEstadoCuenta) -> Boolean,
    crearCajaFisica: @Composable ((Long, () -> Unit, () -> Unit, Modifier) -> Unit)? = { _, _, _, _ -> }
) {
    val stateDelegate = viewModel.uiState.collectAsState()
    val uiState by stateDelegate
    // True while a status change is in flight; the dialog gets it as its sending flag.
    val enviandoCambio = uiState.cambiandoEstadoId != null

    // Keyed on the view model so the same actions object survives recompositions and is rebuilt
    // only when the view model changes.
    val actions = remember(viewModel) {
        FuentesActions(
            viewModel::updateBusqueda, viewModel::limpiarBusqueda, viewModel::refresh,
            viewModel::seleccionar, viewModel::abrirEditar, viewModel::abrirCrear, viewModel::activar,
            viewModel::pedirDesactivar, viewModel::abrirCrearCajaFisica,
            viewModel::refreshPanel,
            {
                // Back first tries the view model's own step back; the panel closes only when that
                // returns false.
                if (!viewModel.atras()) {
                    viewModel.cerrarPanel()
                }
                Unit
            },
        )
    }

    val fila = FuenteFilaPermisos(
        puedeEditar = viewModel.puedeEditar,
        puedeCambiarEstado = viewModel.puedeCambiarEstado,
        puedeCrearCajaFisica = viewModel.puedeCrearCajaFisica,
    )
    FuentesContent(
        uiState, actions, PermisosFuentes(viewModel.puedeCrear, fila),
    ) { panelModifier -> screenContent(viewModel, fila, crearCajaFisica, panelModifier) }

    // The deactivate dialog exists only while a confirmation is pending.
    uiState.confirmarDesactivar?.let { confirmar ->
        val onConfirmar = remember(viewModel) { viewModel::confirmarDesactivar }
        val onDismiss = remember(viewModel) { viewModel::cerrarDesactivar }
        DesactivarFuenteDialog(confirmar, enviandoCambio, onConfirmar, onDismiss)
    }

    val dialogState = viewModel.dialogState
    val onDismissDialog = remember(viewModel) { viewModel::cerrarDialogo }
    DialogResponseBackend(dialogState, onDismissDialog)

    // Carga inicial si hace falta.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // Guarda cada archivo exportado por el view model.
    val guardarState = rememberUpdatedState(guardarArchivo)
    // The collector reads guardarArchivo through the updated state, so a new callback is used
    // without restarting this collection.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect(ArchivoExportadoCollector(viewModel, guardarState))
    }
}
