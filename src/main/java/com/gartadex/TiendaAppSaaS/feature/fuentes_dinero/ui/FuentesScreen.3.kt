package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode

/*
 * FuentePanel collects the screen state and shows the panel that matches the current
 * panel mode, with its callbacks remembered against the view model. The history filter
 * and the cancel-movement dialogs are shown on top when the state asks for them.
 */
@Composable
private fun FuentePanel(
    viewModel: FuentesViewModel,
    permisos: PermisosDetalleFuente,
    crearCajaFisica: @Composable (
        fuenteId: Long,
        onCerrar: () -> Unit,
        onCajaCreada: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    modifier: Modifier,
) {
    // Each new state recomposes this function, so the lambdas below capture the selectedId of the
    // latest composition.
    val state by viewModel.uiState.collectAsState()
    // Every mode not listed here, including any mode added later, falls through to the detail view
    // without a compile error.
    when (state.panelMode) {
        // Creating and editing share one form panel and are told apart only through state.
        FuentePanelMode.CREAR, FuentePanelMode.EDITAR -> FuenteFormPanel(
            state = state,
            callbacks = FuenteFormCallbacks(
                onUpdateForm = viewModel::updateForm,
                onGuardar = viewModel::guardar,
                onAtras = { viewModel.atras() },
                onReintentarEdicion = viewModel::reintentarEdicion,
            ),
            modifier = modifier,
        )
        // hoy() is read again on every recomposition, so the date can change while the panel stays
        // open.
        FuentePanelMode.HISTORIAL_MOVIMIENTOS -> MovimientoHistorialPanel(
            state = state,
            callbacks = HistorialCallbacks(
                onVolver = viewModel::volverADetalle,
                onAbrirFormMovimiento = viewModel::abrirFormMovimiento,
                onElegirRango = viewModel::elegirRango,
                onElegirDesde = viewModel::elegirDesde,
                onElegirHasta = viewModel::elegirHasta,
                onCargarSiguiente = viewModel::cargarSiguientePaginaHistorial,
                onReintentarHistorial = viewModel::reintentarHistorial,
                onAbrirFiltro = viewModel::abrirFiltroHistorial,
                onQuitarFiltro = viewModel::quitarOrigenFiltro,
                onLimpiarFiltro = viewModel::limpiarFiltroHistorial,
                onExportarHistorial = viewModel::exportarHistorial,
                onCerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
                onPedirAnular = viewModel::pedirAnular,
            ),
            puedeAbrirMovimiento = viewModel.puedeAbrirMovimiento,
            puedeRevertirMovimiento = viewModel.puedeRevertirMovimiento,
            hoy = viewModel.hoy(),
            modifier = modifier,
        )
        FuentePanelMode.NUEVO_MOVIMIENTO -> MovimientoFormPanel(
            state = state,
            callbacks = MovimientoFormCallbacks(
                onUpdateMovimientoForm = viewModel::updateMovimientoForm,
                onRegistrarMovimiento = viewModel::registrarMovimiento,
                onVolverDesdeForm = viewModel::volverDesdeFormMovimiento,
                onRefreshPanel = viewModel::refreshPanel,
            ),
            puedeTipo = viewModel::puedeTipo,
            modifier = modifier,
        )
        FuentePanelMode.CIERRE_DIARIO -> CierreDiarioPanel(
            state = state,
            callbacks = CierreDiarioCallbacks(
                onVolver = viewModel::volverADetalle,
                onPedirConfirmar = viewModel::pedirConfirmarCierre,
                onEjecutarCierre = viewModel::ejecutarCierreDiario,
                onCerrarConfirmar = viewModel::cerrarConfirmarCierre,
            ),
            hoy = viewModel.hoy(),
            modifier = modifier,
        )
        // With no selectedId this branch composes nothing, so the panel area is left empty rather
        // than falling back to the detail view.
        FuentePanelMode.CREAR_CAJA_FISICA -> state.selectedId?.let { fuenteId ->
            crearCajaFisica(
                fuenteId,
                viewModel::cerrarPanel,
                viewModel::cajaFisicaCreada,
                modifier,
            )
        }
        else -> FuenteDetalleContent(
            state = state,
            callbacks = FuenteDetalleCallbacks(
                onCerrarPanel = viewModel::cerrarPanel,
                onRefreshPanel = viewModel::refreshPanel,
                onEditar = { state.selectedId?.let(viewModel::abrirEditar) },
                onDesactivar = { state.selectedId?.let(viewModel::pedirConfirmarDesactivar) },
                onEliminar = { state.selectedId?.let(viewModel::pedirConfirmarEliminar) },
                onAbrirHistorial = viewModel::abrirHistorial,
                onAbrirFormMovimiento = viewModel::abrirFormMovimiento,
                onAbrirCierreDiario = viewModel::abrirCierreDiario,
                onNuevaCaja = { state.selectedId?.let(viewModel::abrirCrearCajaFisica) },
            ),
            permisos = permisos,
            modifier = modifier,
        )
    }
    // The filter dialog depends only on historial.mostrarFiltro, not on the panel mode, so it can
    // stay open after leaving the history panel.
    val historial = state.historial
    if (historial.mostrarFiltro) {
        MovimientoFiltroDialog(
            draft = historial.filtroDraft,
            origenesDisponibles = historial.origenes,
            onToggleOrigen = viewModel::toggleOrigenDraft,
            onAplicarFiltro = viewModel::aplicarFiltroHistorial,
            onLimpiarDesdeDialog = viewModel::limpiarFiltroHistorialDesdeDialog,
            onCerrarFiltro = viewModel::cerrarFiltroHistorial,
        )
    }
    // This dialog is shown whenever an anular state exists, whatever the panel mode. It is
    // composed after the panel so it draws on top of it.
    state.anular?.let { anular ->
        AnularMovimientoDialog(
            state = anular,
            onMotivoChange = viewModel::updateMotivoAnular,
            onConfirmar = viewModel::confirmarAnular,
            onCerrarAnular = viewModel::cerrarAnular,
        )
    }
}
