package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// ─────────────────────────────────────────────────────────────────────────────
// SCREEN
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun InventarioContent(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
    panel: @Composable (FichaInventario, Modifier) -> Unit = { _, _ -> },
) {
    // Focus is requested once on first composition; without it this surface gets no key events and
    // the shortcuts stay inactive.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    val ficha = state.ficha
    val hayDialogo = ficha?.referencia != null || ficha?.consumos != null || ficha?.editarVencimiento != null
    // F5 refreshes; Escape goes back from an open ficha unless a dialog is showing
    val onKey = remember(actions, ficha, hayDialogo) {
        { e: KeyEvent ->
            when {
                // Both KeyDown and KeyUp are consumed but only KeyDown acts, so one F5 press
                // refreshes exactly once.
                e.key == Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                // While a dialog is open, Escape is not consumed here and passes on to the dialog.
                e.key == Key.Escape && ficha != null && !hayDialogo -> { if (e.type == KeyEventType.KeyDown) actions.atras(); true }
                else -> false
            }
        }
    }

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // Order sets priority: loading hides any error, and an error hides the open ficha and the
        // menu.
        when {
            state.cargando -> LoadingOverlay()
            state.error != null -> ErrorMessageBadge(state.error, Modifier.padding(16.dp))
            ficha != null -> panel(ficha, Modifier.fillMaxSize())
            else -> InventarioMenu(Modifier.fillMaxSize(), actions, puedeExportar)
        }
        // Drawn after the content, so it stays on top of every branch until limpiarMensaje clears
        // it.
        state.mensaje?.let {
            Snackbar(
                modifier = Modifier.padding(16.dp),
                action = { TextButton(onClick = { actions.limpiarMensaje() }) { Text("Cerrar") } },
            ) { Text(it.texto) }
        }
    }
}
