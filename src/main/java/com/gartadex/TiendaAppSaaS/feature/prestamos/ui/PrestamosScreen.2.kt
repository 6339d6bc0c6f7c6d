package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun PrestamosContent(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    panel: @Composable (Modifier) -> kotlin.Unit = {},
) {
    val focus = remember { FocusRequester() }
    // Runs once per composition entry, so F5 and Escape work before the user clicks anything.
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != PrestamoPanelMode.NONE
    val enFormulario = state.panelMode == PrestamoPanelMode.CREAR ||
        state.panelMode == PrestamoPanelMode.EDITAR ||
        state.panelMode == PrestamoPanelMode.REGISTRAR_ABONO
    // Mientras hay un diálogo abierto (confirmaciones de abono/incobrable,
    // anulación, filtros, fuente), Escape no actúa sobre el panel.
    val hayDialogo = state.mostrarFiltroAvanzado ||
        state.mostrarDialogContraparte ||
        state.mostrarSelectorFuente ||
        state.mostrarDialogConfirmacion ||
        state.abonoAConfirmar != null ||
        state.abonoAAnular != null ||
        state.incobrable != null ||
        state.anular != null
    val onKey = { event: KeyEvent ->
        when {
            event.key == Key.F5 -> {
                // Only KeyDown acts, so a press refreshes once. Returning true for both down and
                // up consumes the whole press, so children never see F5.
                if (event.type == KeyEventType.KeyDown) actions.refresh()
                true
            }
            // With no panel open, or a dialog showing, Escape falls through to the else branch and
            // reaches the focused child or dialog instead.
            event.key == Key.Escape && abierto && !hayDialogo -> {
                if (event.type == KeyEventType.KeyDown) {
                    // En formulario, Escape cancela el formulario; fuera de él,
                    // cierra el panel.
                    if (enFormulario) actions.cancelarFormulario() else actions.cerrarPanel()
                }
                true
            }
            else -> false
        }
    }
    // onPreviewKeyEvent on this ancestor sees keys before focused children. focusable lets the
    // surface itself hold focus.
    AppSurface(
        modifier = Modifier.fillMaxSize().onPreviewKeyEvent(onKey)
            .focusRequester(focus).focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        PrestamosLayout(state, actions, puedeExportar, puedeCrear, abierto, panel)
    }
}
