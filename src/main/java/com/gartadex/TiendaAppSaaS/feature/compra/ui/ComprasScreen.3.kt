package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun ComprasContent(
    state: CompraUiState,
    actions: ComprasActions,
    puedeExportar: Boolean,
    puedeRegistrar: Boolean = false,
    panel: (@Composable (Modifier) -> Unit)? = { Box(it) },
) {
    val focus = remember { FocusRequester() }
    // Focus is requested once on first composition so the preview handler receives key events
    // without a click first.
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != CompraPanelMode.NONE
    AppSurface(
        modifier =
            Modifier
                .fillMaxSize()
                // Escape closes the innermost open layer; F5 refreshes except in the breakdown panel.
                .onPreviewKeyEvent { event ->
                    when {
                        // While an action dialog is showing, keys are never consumed here, so
                        // Escape and F5 reach the dialog instead of closing layers behind it.
                        state.hayDialogoAccion -> false
                        // Inside a form only Escape is handled, so every other key, F5 included,
                        // still reaches the form fields. Escape closes the product selector first,
                        // then an open adjustment, and only then cancels the form.
                        state.enFormulario -> {
                            if (event.key == Key.Escape) {
                                if (event.type == KeyEventType.KeyDown) when {
                                    state.mostrarSelectorProducto -> actions.cerrarSelectorProducto()
                                    state.ajusteEnEdicion != null -> actions.cerrarAjuste()
                                    else -> actions.cancelarFormulario()
                                }
                                // Both the press and the release are consumed, but the action runs
                                // only on KeyDown, so one press closes exactly one layer.
                                true
                            } else {
                                false
                            }
                        }
                        event.key == Key.Escape &&
                            (
                                state.panelMode == CompraPanelMode.LINEAS ||
                                    state.panelMode == CompraPanelMode.DESGLOSE
                            ) -> {
                            if (event.type == KeyEventType.KeyDown) {
                                when {
                                    state.mostrarSelectorProducto -> actions.cerrarSelectorProducto()
                                    state.panelMode == CompraPanelMode.LINEAS -> actions.cerrarLineas()
                                    else -> actions.cerrarDesglose()
                                }
                            }
                            true
                        }
                        // F5 is swallowed without refreshing while the breakdown panel is open.
                        // This branch must stay above the general F5 branch.
                        event.key == Key.F5 && state.panelMode == CompraPanelMode.DESGLOSE -> true
                        event.key == Key.F5 -> {
                            if (event.type == KeyEventType.KeyDown) actions.refresh()
                            true
                        }
                        // The payments panel has its own close action, so it is checked before the
                        // generic cerrarPanel branch.
                        event.key == Key.Escape && state.panelMode == CompraPanelMode.PAGOS -> {
                            if (event.type == KeyEventType.KeyDown) actions.cerrarPagos()
                            true
                        }
                        event.key == Key.Escape && abierto -> {
                            if (event.type == KeyEventType.KeyDown) actions.cerrarPanel()
                            true
                        }
                        else -> false
                    }
                }.focusRequester(focus)
                .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        ComprasContentBody(state, actions, puedeExportar, puedeRegistrar, panel, abierto)
    }
    if (state.mostrarFiltroAvanzado) {
        CompraFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            proveedores = state.proveedores,
            cargando = state.isCargandoProveedores,
            error = state.proveedoresError,
            updateDraft = actions.updateDraft,
            seleccionarProveedor = actions.seleccionarProveedor,
            reintentarProveedores = actions.reintentarProveedores,
            aplicar = actions.aplicarFiltro,
            limpiar = actions.limpiarFiltros,
            cerrar = actions.cerrarFiltro,
        )
    }
}
