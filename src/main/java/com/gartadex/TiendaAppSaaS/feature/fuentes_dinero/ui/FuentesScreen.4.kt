package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Lays out the screen surface, requests focus on start,
// and handles the F5 refresh and Escape keys.
@Composable
fun FuentesContent(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    panel: @Composable (Modifier) -> Unit = {},
) {
    val focus = remember { FocusRequester() }
    // Keyed on Unit, focus is requested once when the screen enters composition, not on every
    // recomposition. The surface must hold focus to receive keys.
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != FuentePanelMode.NONE
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                // F5 refreshes; Escape closes the open panel. Both keys are consumed on press and release.
                when {
                    // Only KeyDown triggers refresh, so one press and release refreshes once.
                    e.key == Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                    // Escape is only handled while a panel is open. Otherwise it returns false, so
                    // the key still reaches other handlers.
                    e.key == Key.Escape && abierto -> { if (e.type == KeyEventType.KeyDown) actions.escapePanel(); true }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) { fuentesContentLambda3(state, actions, permisos, abierto, panel) }
}
