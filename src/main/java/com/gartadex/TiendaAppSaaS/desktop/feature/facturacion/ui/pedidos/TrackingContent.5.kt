package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

// The tracking table composable.
// It builds the focusable, keyboard-driven list of sales and its header.
// Members used here, declared in other parts:
// @Composable private fun EncabezadoTabla(col: ColumnasTracking)
// fun tablaTrackingContent(items: List<VentaTrackingResponse>, col: ColumnasTracking, state: TrackingUiState, acciones: TrackingAcciones, foco: MutableState<Int>, focoTabla: FocusRequester, scope: LazyListScope)
@Composable
private fun TablaTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean,
    modifier: Modifier,
) {
    // Columns are rebuilt only when compacta changes.
    val col = androidx.compose.runtime.remember(compacta) { ColumnasTracking(compacta) }
    val items = state.items
    val listState = rememberLazyListState()

    // Fila enfocada por teclado.
    val foco = androidx.compose.runtime.remember(items) { androidx.compose.runtime.mutableStateOf(-1) }

    val focoTabla = androidx.compose.runtime.remember { FocusRequester() }
    // Scrolls only when a row is focused; -1 means none.
    LaunchedEffect(foco.value) { if (foco.value >= 0) listState.mostrarItem(foco.value) }
    // Any failure from requestFocus is swallowed so the first composition still completes.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Arrow keys are consumed even when the list is empty.
                when (e.key) {
                    Key.DirectionDown -> {
                        // Down from no selection (-1) lands on row 0, and the last row stays put:
                        // with 3 rows, index 2 stays 2.
                        if (items.isNotEmpty()) foco.value = (foco.value + 1).coerceIn(0, items.lastIndex)
                        true
                    }
                    Key.DirectionUp -> {
                        // Up from no selection also lands on row 0 instead of staying at -1.
                        if (items.isNotEmpty()) foco.value =
                            if (foco.value < 0) 0 else (foco.value - 1).coerceAtLeast(0)
                        true
                    }
                    // With no row focused, getOrNull gives null, so Enter is not consumed and
                    // passes on.
                    Key.Enter, Key.NumPadEnter -> items.getOrNull(foco.value)?.let { acciones.onAbrir(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        EncabezadoTabla(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            tablaTrackingContent(items, col, state, acciones, foco, focoTabla, this)
        }
    }
}
