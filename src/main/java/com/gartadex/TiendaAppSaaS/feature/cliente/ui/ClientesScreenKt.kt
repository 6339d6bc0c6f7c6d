/*
 * Builds the customer screen as a full-size surface that claims keyboard focus when it first
 * appears and catches F5 and Escape before its children see them. It then draws the body and panel
 * slot, plus the advanced filter dialog while the state asks for it. Whether a panel counts as
 * open comes from `panelMode` alone and is shared by the key handler and the body. All changes go
 * through `actions`; this function holds no state of its own beyond the focus requester.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun ClientesContent(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
    panel: @Composable (Modifier) -> Unit = {}
) {
    // F5 pide refrescar la lista y Escape solo cierra el panel si estaba abierto.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so this runs once each time the screen enters composition. The surface needs
    // focus for its preview key handler to receive keys.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    val panelAbierto = state.panelMode != ClientePanelMode.NONE
    // Rebuilt when `actions` or `panelAbierto` change, so the lambda never checks Escape against
    // an outdated panel state.
    val onPreviewKeyEvent = remember(actions, panelAbierto) {
        { event: KeyEvent ->
            when {
                event.key == Key.F5 -> {
                    if (event.type == KeyEventType.KeyDown) actions.refresh()
                    // Both key down and key up are consumed, so no one else sees the press, but
                    // the refresh fires only once.
                    true
                }

                // With no panel open, Escape reaches `else` and returns false, so the event passes
                // on.
                event.key == Key.Escape && panelAbierto -> {
                    if (event.type == KeyEventType.KeyDown) actions.escapePanel()
                    true
                }

                else -> false
            }
        }
    }
    AppSurface(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onPreviewKeyEvent)
            .focusRequester(focusRequester)
            .focusable(),
        containerColor = AppTheme.colorScheme.background
    ) {
        ClientesContentBody(state, actions, permisos, panelAbierto, panel)
    }

    // Diálogo de filtro avanzado, visible solo cuando el estado lo pide.
    if (state.filtroAvanzadoAbierto) {
        // Edits change only the draft through `updateDraft`. Applying, clearing and dismissing are
        // each left to their own action.
        ClienteFiltroDialog(
            draft = state.filtroDraft,
            segmentos = state.segmentosDisponibles,
            onUpdateDraft = actions.updateDraft,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro
        )
    }
}
