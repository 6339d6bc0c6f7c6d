package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Quotations screen: list with optional detail pane, F5 refresh and Escape to close
// the open quotation, plus the filter dialog.
@Composable
internal fun CotizacionesContent(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    detalle: @Composable (Modifier) -> Unit = {}
) {
    // The surface must hold focus for onPreviewKeyEvent to see F5 and Escape. Focus is requested
    // once, on first composition.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requester.requestFocus() }
    val abierta = state.cotizacionAbiertaId != null
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when (e.key) {
                    // F5 is consumed on both key down and key up, but refresh runs only on
                    // KeyDown, so one press triggers one refresh.
                    Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                    Key.Escape -> {
                        // Escape is claimed only while a quotation is open and the filter dialog
                        // is hidden. Otherwise it returns false so the dialog or other handlers
                        // still receive it.
                        if (abierta && !state.mostrarFiltro) {
                            if (e.type == KeyEventType.KeyDown) actions.cerrarCotizacion()
                            // Returning true on key up as well keeps the matching release from
                            // reaching other handlers.
                            true
                        } else false
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        if (!abierta) {
            CotizacionesLista(
                Modifier.fillMaxSize(), state = state,
                onFiltro = actions.abrirFiltro,
                onRefresh = actions.refresh,
                onExport = actions.exportar,
                onVer = actions.abrirCotizacion,
                puedeExportar = puedeExportar
            )
        } else {
            Row(Modifier.fillMaxSize()) {
                // This is the only weighted child, so the list takes all width left after the
                // fixed 420dp detail pane.
                CotizacionesLista(
                    Modifier.weight(0.42f), state = state,
                    onFiltro = actions.abrirFiltro,
                    onRefresh = actions.refresh,
                    onExport = actions.exportar,
                    onVer = actions.abrirCotizacion,
                    puedeExportar = puedeExportar
                )
                Box(Modifier.width(420.dp)) { detalle(Modifier.fillMaxSize()) }
            }
        }
    }
    if (state.mostrarFiltro) {
        CotizacionFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            clienteDisponible = state.filtroClienteDisponible,
            clienteBuscador = state.clienteBuscador,
            errorClientes = state.errorClientes,
            onCampo = actions.updateDraft,
            onBuscarCliente = actions.buscarCliente,
            onElegirCliente = actions.elegirCliente,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onCerrar = actions.cerrarFiltro
        )
    }
}
