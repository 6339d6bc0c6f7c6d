package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Pantalla del panel analítico: conecta el estado del ViewModel, los paneles de detalle de
// venta y gasto, las acciones del panel, los diálogos y el guardado del PDF generado.
// [guardarPdf] persiste el PDF que emite [PanelAnaliticoViewModel.pdfGenerado].
@Composable
fun PanelAnaliticoScreen(
    viewModel: PanelAnaliticoViewModel,
    ventaDetalle: VentaDetalleViewModel,
    gastoDetalle: GastosViewModel,
    onCerrar: () -> Unit,
    guardarPdf: suspend (PdfFinanciero) -> Boolean
) {
    val uiState by viewModel.uiState.collectAsState()
    val overlay = uiState.overlay
    val overlayId = uiState.overlayId
    // Abre o cierra los paneles de detalle según el overlay activo.
    LaunchedEffect(overlay, overlayId) {
        // Both panels get a call on every run, so switching between sale and expense closes the
        // other panel. A null id closes both.
        val id = uiState.overlayId
        if (uiState.overlay == OverlayDetalle.VENTA && id != null) {
            ventaDetalle.abrir(id)
        } else {
            ventaDetalle.cerrar()
        }
        if (uiState.overlay == OverlayDetalle.GASTO && id != null) {
            gastoDetalle.seleccionar(id)
        } else {
            gastoDetalle.cerrarPanel()
        }
    }

    // Rebuilt only when the viewModel instance changes. The method references stay bound to that
    // instance, so recompositions pass the same actions object.
    val actions = remember(viewModel) {
        PanelAnaliticoActions(
            onCambiarRango = viewModel::cambiarRango,
            onDesplazarPeriodo = viewModel::desplazarPeriodo,
            onRefresh = viewModel::refresh,
            onToggleComparar = viewModel::toggleComparar,
            onElegirComparacion = viewModel::elegirComparacion,
            onCambiarTab = viewModel::cambiarTab,
            onCargarPagina = viewModel::cargarPagina,
            onAbrirVenta = viewModel::abrirVenta,
            onAbrirGasto = viewModel::abrirGasto,
            onCerrarOverlay = viewModel::cerrarOverlay,
            onToggleUtilidadVisible = viewModel::toggleUtilidadVisible,
            onToggleMontos = viewModel::toggleMontos,
            onCargarPosicion = viewModel::cargarPosicion,
            onEstadoResultados = viewModel::abrirDialogEstadoResultados
        )
    }
    PanelAnaliticoContent(
        uiState,
        actions,
        onCerrar,
        { panelModifier ->
            panelContent(gastoDetalle, actions, ventaDetalle, uiState, panelModifier)
        }
    )

    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )
    PdfDialog(
        state = uiState,
        viewModel = viewModel
    )

    // Carga inicial de datos, solo si hace falta.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // rememberUpdatedState: el collector siempre usa la lambda de guardado más reciente.
    val saveDelegate = rememberUpdatedState(guardarPdf)
    // Keyed only on viewModel, so a new guardarPdf does not restart collection. The collector
    // reads it through saveDelegate instead.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect(PdfGeneradoCollector(viewModel, saveDelegate))
    }
}
