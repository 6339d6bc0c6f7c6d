package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun PropiedadesContent(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
    panel: @Composable (Modifier) -> Unit = {}
) {
    val focus = remember { FocusRequester() }
    // The surface must hold focus for these key handlers to receive events. requestFocus can throw
    // if the requester is not yet attached, and a failure only leaves the shortcuts inactive.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    
    val abierto = state.panelMode != PropiedadPanelMode.NONE
    
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            // F5 refreshes; Escape is only consumed while a panel is open.
            .onPreviewKeyEvent { event ->
                when {
                    // Both key-down and key-up are consumed so neither reaches focused children,
                    // but the refresh fires only on key-down, once per press.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // With no panel open, Escape is left for child elements to handle.
                    event.key == Key.Escape && abierto -> {
                        if (event.type == KeyEventType.KeyDown) actions.escape()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalAlignment = Alignment.Top
            ) {
                if (abierto) {
                    // As the row's only weighted child, the panel takes the full row width and
                    // height.
                    panel(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    )
                }
            }
        }
    }
}
