package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Screen entry point: wires the view model to the content, the dialog and the effects.
@Composable
fun ReporteProductosScreen(
    viewModel: ReporteProductosViewModel,
    guardarPdf: suspend (PdfReporteProducto) -> Boolean
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on the view model so one actions instance survives recompositions instead of passing
    // new lambdas each time.
    val actions = remember(viewModel) {
        ReporteProductosActions(
            cambiarRango = viewModel::cambiarRango,
            refresh = viewModel::refresh,
            cambiarMetricaVendido = viewModel::cambiarMetricaVendido,
            cambiarMetricaUtilidad = viewModel::cambiarMetricaUtilidad,
            abrirAlerta = viewModel::abrirAlerta,
            cerrarAlerta = viewModel::cerrarAlerta,
            reintentarAlerta = viewModel::reintentarAlerta,
            descargarPdf = viewModel::descargarPdf,
            cerrarAvisoPdf = viewModel::cerrarAvisoPdf,
            abrirFicha = viewModel::abrirFicha,
            cerrarFicha = viewModel::cerrarFicha,
            reintentarFicha = viewModel::reintentarFicha,
            abrirCorregirCosto = viewModel::abrirCorregirCosto,
            cerrarCorregirCosto = viewModel::cerrarCorregirCosto,
            confirmarCorregirCosto = viewModel::confirmarCorregirCosto
        )
    }

    ReporteProductosContent(
        state = state,
        actions = actions
    )
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Runs once per view model instance, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Keeps the latest save callback without restarting the collecting effect.
    val guardar by rememberUpdatedState(guardarPdf)
    // Keyed on the view model, so collection survives recompositions and restarts only when a
    // different view model is passed.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect { pdf ->
            if (guardar(pdf)) {
                // Only a successful save closes the notice; a false result leaves it open.
                viewModel.cerrarAvisoPdf()
            }
        }
    }
}
