package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalUriHandler
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun CajasFisicasScreen(
    viewModel: CajasFisicasViewModel,
    guardarArchivo: suspend (ArchivoAperturas) -> Boolean
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on the view model, so the actions keep the same instances across recompositions.
    val actions = remember(viewModel) {
        CajasFisicasActions(
            onUpdateBusqueda = viewModel::updateBusqueda,
            onLimpiarBusqueda = viewModel::limpiarBusqueda,
            onRefresh = viewModel::refresh,
            onSeleccionar = viewModel::seleccionar,
            onEditar = viewModel::abrirEditar,
            onCrearNueva = { viewModel.abrirCrear() },
            onRefreshPanel = viewModel::refreshPanel,
            onBack = {
                // Si el view model no consume el retroceso, se cierra el panel
                val consumido = viewModel.atras()
                if (!consumido) viewModel.cerrarPanel()
            }
        )
    }

    CajasFisicasContent(
        state = uiState,
        actions = actions,
        permisos = PermisosCajas(puedeCrear = viewModel.puedeCrear, puedeEditar = viewModel.puedeEditar),
        content = { modifier -> CajasFisicasAdaptiveLayout(viewModel = viewModel, modifier = modifier) }
    )

    if (uiState.mostrarReporte) {
        val hoy = viewModel.hoy()
        val isGenerando = uiState.isGenerandoReporte
        val reporteError = uiState.reporteError
        val onGenerarReporte = remember(viewModel) { viewModel::generarReporte }
        val onCerrarReporte = remember(viewModel) { viewModel::cerrarReporte }
        ReporteAperturasDialog(
            hoy = hoy,
            isGenerando = isGenerando,
            error = reporteError,
            onGenerar = onGenerarReporte,
            onDismiss = onCerrarReporte
        )
    }

    val dialogState = viewModel.dialogState
    val onCerrarDialogo = remember(viewModel) { viewModel::cerrarDialogo }
    DialogResponseBackend(dialogState = dialogState, onDismiss = onCerrarDialogo)

    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // The collector below outlives recompositions, so it reads the latest guardarArchivo through
    // this state instead of restarting whenever the caller passes a new lambda.
    val currentGuardarArchivo by rememberUpdatedState(guardarArchivo)
    // Keyed on the view model only, so collection starts once per view model and stops when the
    // screen leaves composition. Each exported file is saved, and the outcome is reported back.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = currentGuardarArchivo(archivo)
            if (guardado) viewModel.onArchivoGuardado() else viewModel.onArchivoError("No se pudo guardar el archivo")
        }
    }

    val uriHandler = LocalUriHandler.current
    // If opening the URL throws, runCatching discards the failure and no error reaches the UI.
    LaunchedEffect(viewModel) {
        viewModel.urlReporteCierre.collect { url ->
            runCatching { uriHandler.openUri(url) }
        }
    }
}
