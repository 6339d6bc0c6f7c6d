package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun ConsolidadoDiaScreen(
    viewModel: ConsolidadoDiaViewModel,
    guardarPdf: suspend (PdfConsolidado) -> Boolean,
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel, so the content keeps getting the same actions object across
    // recompositions.
    val actions = remember(viewModel) {
        ConsolidadoDiaActions(
            onCambiarFecha = viewModel::cambiarFecha,
            onCambiarCaja = viewModel::cambiarCaja,
            onCambiarSeccion = viewModel::cambiarSeccion,
            onRecargar = viewModel::recargar,
            onDescargarPdf = viewModel::descargarPdf,
            onLimpiarAvisoPdf = viewModel::cerrarAvisoPdf,
        )
    }

    ConsolidadoDiaContent(state = state, actions = actions)

    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )

    // Keyed on viewModel, so recomposition never repeats this load call.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // Keeps the latest save callback without restarting the collector below
    val guardarActual by androidx.compose.runtime.rememberUpdatedState(guardarPdf)
    // Keyed on viewModel, so the collector restarts only when the view model changes, not when the
    // save callback does.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect { pdf ->
            val guardado = guardarActual(pdf)
            // The notice reflects only the save result; a failed save still tells the user a local
            // copy was downloaded.
            viewModel.marcarPdfGuardado(
                if (guardado) "PDF guardado en la tienda seleccionada. También se descargó una copia local."
                else "PDF descargado localmente. No se pudo guardar en la tienda seleccionada."
            )
        }
    }
}
