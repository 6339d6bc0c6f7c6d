package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Contenido principal del modulo de conteos (desktop).
 *
 * Teclas: F5 refresca (no en formulario); Esc retrocede si hay un panel
 * abierto y ningun dialogo visible.
 */
@Composable
fun ConteosContent(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos,
    panel: @Composable (Modifier) -> Unit = {},
) {
    val focus = remember { FocusRequester() }
    // Focus is requested once on first composition, so key handling works without a click first.
    LaunchedEffect(Unit) { focus.requestFocus() }

    val abierto = state.panelMode != ConteoPanelMode.NONE
    val hayDialogo = state.hayDialogo

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { ev ->
                when {
                    ev.key == Key.F5 -> {
                        // Only KeyDown refreshes, so one press refreshes once. The key is still
                        // consumed on KeyUp and while in the form, so F5 never reaches child
                        // views.
                        if (ev.type == KeyEventType.KeyDown && !state.enFormulario) actions.refresh()
                        true
                    }
                    // Preview handlers run before focused children, so Escape is taken here even
                    // from a text field. When no panel is open or a dialog is visible, it passes
                    // through to them.
                    ev.key == Key.Escape && abierto && !hayDialogo -> {
                        if (ev.type == KeyEventType.KeyDown) actions.atras()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // Left and right weights always add up to 1: open gives 0.62/0.38, closed gives 0.5/0.5.
        val izqWeight = if (abierto) 0.62f else 0.5f
        Row(Modifier.fillMaxSize()) {
            panel(Modifier.weight(izqWeight).fillMaxHeight())
            Box(
                Modifier.weight(1f - izqWeight).fillMaxHeight(),
                propagateMinConstraints = true,
            ) {
                PanelDerechoConteos(state = state, actions = actions, permisos = permisos)
            }
        }
    }

    // Dialogo de crear inicial sobre toda la pantalla.
    state.crearInicial?.let { dialog ->
        ConteoInicialCrearDialog(
            dialog,
            actions.onCrearInicialObservacion,
            actions.onConfirmarCrearInicial,
            actions.onCerrarCrearInicial,
        )
    }
}
