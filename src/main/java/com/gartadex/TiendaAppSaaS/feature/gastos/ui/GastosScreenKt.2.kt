package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppDimens
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun GastosContent(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    conConsumoInterno: Boolean = false,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // Requested once on first composition so the preview key handler below gets F5 and Escape
    // before the user clicks anything.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    val panelAbierto = state.panelMode != GastoPanelMode.NONE
    // While any of these dialogs is shown, Escape is left alone so it does not also close the
    // panel underneath.
    val hayModal = state.anular != null ||
        state.mostrarDialogCuenta ||
        state.mostrarSelectorFuente ||
        state.mostrarDialogConfirmacion
    val enFormulario = state.panelMode == GastoPanelMode.CREAR || state.panelMode == GastoPanelMode.EDITAR
    val consumoInternoActivo = state.panelMode == GastoPanelMode.CONSUMO_INTERNO

    AppSurface(
        // F5 refreshes; Escape closes the open panel unless a dialog or internal consumption is active
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when {
                    // F5 is consumed whether or not the event is KeyDown, so the matching KeyUp
                    // does not leak to other handlers.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Both KeyDown and KeyUp are consumed so neither reaches children, but the
                    // action runs only on KeyDown, so one press acts once. CREAR and EDITAR cancel
                    // the form; every other open mode just closes the panel.
                    event.key == Key.Escape && panelAbierto && !hayModal && !consumoInternoActivo -> {
                        if (event.type == KeyEventType.KeyDown) {
                            if (enFormulario) actions.cancelarFormulario() else actions.cerrarPanel()
                        }
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                ) {
                    GastosListPanel(
                        state = state,
                        onSeleccionar = actions.seleccionarGasto,
                        onSetMes = actions.setMesConsulta,
                        onSetTab = actions.setTab,
                        onBuscar = actions.buscar,
                        onFiltrarPendencias = actions.filtrarPendencias,
                        onCambiarOrden = actions.cambiarOrden,
                        onAplicarRango = actions.aplicarRango,
                        onLimpiarRango = actions.limpiarRango,
                        onAbrirFiltro = actions.abrirFiltro,
                        onLimpiarFiltros = actions.limpiarFiltros,
                        onRefresh = actions.refresh,
                        onNuevoGasto = actions.nuevoGasto,
                        onConsumoInterno = actions.consumoInterno,
                        onExportarPdf = actions.exportarPdf,
                        onExportarExcel = actions.exportarExcel,
                        puedeExportar = puedeExportar,
                        puedeCrear = puedeCrear,
                        puedeRegistrarConsumoInterno = conConsumoInterno,
                    )
                }
                // Row weights are relative. When closed, 0.38 + 0.62 = 1.0, giving 38% and 62%.
                // When open, 0.38 + 0.54 = 0.92, so the columns get about 41% and 59% of the
                // width.
                Column(
                    modifier = Modifier
                        .weight(if (!panelAbierto) 0.62f else 0.54f)
                        .fillMaxHeight()
                        .padding(end = 20.dp, top = 16.dp, bottom = 16.dp),
                ) {
                    GastosPanelView(
                        state = state,
                        onEditar = actions.editarGasto,
                        onEliminar = actions.preConfirmarEliminar,
                        onAnular = actions.preConfirmarAnular,
                        onRevertir = actions.revertirGasto,
                        onNuevoGasto = actions.nuevoGasto,
                        onVerConsumos = actions.verConsumosDesdeCosto,
                        onCancelarDetalle = actions.cancelarDetalle,
                        puedeCrear = puedeCrear,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            // Drawn after the Row in the same Box, so it overlays the top of both columns instead
            // of taking layout space. Its height is capped by SlideInPanelMaxHeight.
            panel(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = AppDimens.SlideInPanelMaxHeight)
                    .align(Alignment.TopCenter),
            )
        }
    }

    // Placed outside AppSurface and shown only while mostrarFiltroAvanzado is true. It edits
    // filtroDraft through updateDraft until the filter is applied or cleared.
    if (state.mostrarFiltroAvanzado) {
        GastoFiltroDialog(
            state.filtroDraft,
            state.hoy,
            state.clasificaciones,
            state.isCargandoCuentas,
            state.cuentasError,
            actions.updateDraft,
            actions.reintentarCuentas,
            actions.aplicarFiltro,
            actions.limpiarFiltros,
            actions.cerrarFiltro,
        )
    }
}
