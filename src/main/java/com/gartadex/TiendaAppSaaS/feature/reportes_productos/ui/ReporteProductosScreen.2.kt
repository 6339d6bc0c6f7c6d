package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun ReporteProductosContent(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    // Foco al entrar a la pantalla, para que los atajos de teclado funcionen.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Estado local del diseño en columnas; sin él la ficha se abre como diálogo.
    var columnas by remember { mutableStateOf(true) }

    // F5 recarga; Escape cierra la ficha abierta en el diseño en columnas.
    val onKey: (KeyEvent) -> Boolean = remember(state, actions) {
        { event: KeyEvent ->
            when {
                event.key == Key.F5 -> {
                    // Both key-down and key-up are consumed so F5 never reaches inner views, but
                    // refresh runs only on key-down, so one press reloads once.
                    if (event.type == KeyEventType.KeyDown) actions.refresh()
                    true
                }
                // Escape is taken only while the side sheet is open in columns mode; otherwise it
                // falls through, and the dialog handles its own closing.
                event.key == Key.Escape && state.fichaAbierta && columnas -> {
                    if (event.type == KeyEventType.KeyDown) actions.cerrarFicha()
                    true
                }
                else -> false
            }
        }
    }

    // The preview handler sees keys before focused children, and focusRequester must come before
    // focusable for requestFocus to find a target.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        ReporteProductosBody(
            state = state,
            actions = actions,
            columnas = columnas,
            onColumnasChange = { columnas = it },
        )
    }

    AlertaDetalleDialog(state, actions)

    // Sin diseño en columnas la ficha del producto se muestra como diálogo.
    if (state.fichaAbierta && !columnas) {
        // When panel is null, no context is passed.
        ProductoFichaDialog(
            state,
            contexto = state.panel?.let { contextoFicha(it) },
            onCerrar = actions.cerrarFicha,
            onReintentar = actions.reintentarFicha,
        )
    }
}
