package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import kotlinx.datetime.LocalDate

/**
 * Tabla de ventas. Dos modos:
 *  - [ocultarCliente] = true  → lista plana sin separadores de fecha. Filas directas.
 *  - false → agrupada por fecha.
 * Navegación ↑↓ + Enter.
 */
@Composable
fun VentasTabla(
    items: List<VentaResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    busquedaActiva: Boolean,
    hoy: LocalDate,
    onItemClick: (VentaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
    ocultarCliente: Boolean = false
) {
    val col = remember(compacta, ocultarCliente) { ColumnasVenta(compacta, ocultarCliente) }
    // Con ocultarCliente → plano sin separadores; si no → agrupado por fecha desc.
    val entradas: List<EntradaTabla> = remember(items, ocultarCliente) {
        if (ocultarCliente) {
            items.mapIndexed { idx, v -> EntradaTabla.Fila(v, idx) }
        } else {
            // Shared counter across all date groups, so row indices run 0..n-1 in display order
            // and match the order of planos.
            var rIdx = 0
            // Groups by the first 10 characters of fechaCreacion; the descending sort compares
            // these keys as strings.
            items.groupBy { it.fechaCreacion.take(10) }.entries
                .sortedByDescending { it.key }
                .flatMapIndexed { gIndex, entry ->
                    listOf<EntradaTabla>(EntradaTabla.Separador(entry.key, gIndex == 0)) +
                        entry.value.map { v -> EntradaTabla.Fila(v, rIdx++) }
                }
        }
    }
    /** Solo las filas (para navegación ↑↓ / Enter). */
    val planos: List<EntradaTabla.Fila> = remember(entradas) { entradas.filterIsInstance<EntradaTabla.Fila>() }
    /** Mapeo rowIndex → índice en [entradas] (para auto-scroll). */
    val posicion: List<Int> = remember(entradas) {
        // posicion[rowIndex] is that row's index in entradas. E.g. [Separador, Fila, Fila,
        // Separador, Fila] gives [1, 2, 4].
        entradas.withIndex().filter { (_, e) -> e is EntradaTabla.Fila }.map { it.index }
    }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Fila enfocada por teclado (rowIndex). Reseteo al cambiar la lista.
    val foco = remember(items) { mutableStateOf(-1) }
    val focoTabla = remember { androidx.compose.ui.focus.FocusRequester() }

    // Foco al entrar: la tabla arranca receptiva a ↑↓/Enter sin necesidad de clic.
    androidx.compose.runtime.LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // ↑↓ navega filas; Enter abre la venta resaltada (sobre las filas).
    val onKey: (androidx.compose.ui.input.key.KeyEvent) -> Boolean = remember(planos, foco, scope, listState, posicion, onItemClick) {
        { ev ->
            if (ev.type != androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                // Only KeyDown moves or opens, so one press acts once.
                false
            } else when (ev.key) {
                androidx.compose.ui.input.key.Key.DirectionDown -> {
                    mover(planos, scope, foco, listState, posicion, destino = foco.value + 1); true
                }
                androidx.compose.ui.input.key.Key.DirectionUp -> {
                    // From -1 (no focus), Up goes to row 0 instead of -2.
                    mover(planos, scope, foco, listState, posicion,
                        destino = if (foco.value < 0) 0 else foco.value - 1); true
                }
                androidx.compose.ui.input.key.Key.Enter, androidx.compose.ui.input.key.Key.NumPadEnter -> {
                    // With no focused row this returns false, so Enter is not consumed.
                    planos.getOrNull(foco.value)?.let { onItemClick(it.item); true } ?: false
                }
                else -> false
            }
        }
    }

    // Preview events reach this Column before its children. focusRequester goes before focusable
    // so requestFocus targets this node.
    Column(
        modifier
            .onPreviewKeyEvent(onKey)
            .focusRequester(focoTabla)
            .focusable()
    ) {
        VentaTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            contenidoTabla(
                entradas = entradas,
                hoy = hoy,
                col = col,
                selectedId = selectedId,
                busquedaActiva = busquedaActiva,
                foco = foco,
                onItemClick = onItemClick,
                focoTabla = focoTabla,
                scope = this
            )
        }
    }
}
