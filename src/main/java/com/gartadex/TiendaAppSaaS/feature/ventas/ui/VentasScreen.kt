package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Pantalla de ventas: fija el FocusRequester para que lleguen F5 y Escape, gestiona el
 * Escape para cerrar el detalle abierto y compone el contenido sobre la superficie de la
 * app, más el diálogo de filtro avanzado cuando está abierto.
 */
@Composable
fun VentasContent(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String? = "Ventas",
    detalle: (@Composable (Modifier) -> Unit)? = { },
) {
    // Foco de teclado: se pide al entrar para que las teclas (F5, Escape) lleguen aquí.
    val focus = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    // Unit key: focus is requested once per entry, not on every recomposition.
    androidx.compose.runtime.LaunchedEffect(Unit) { focus.requestFocus() }
    // The handler remembered below is keyed on this value and on actions, so it never sees a stale
    // one.
    val abierta = state.ventaAbiertaId != null
    // F5 refresca. Escape cierra el detalle solo si hay una venta abierta. Ambas actúan en
    // KeyDown, pero consumen también el resto de eventos de su tecla.
    val ventasKeys = androidx.compose.runtime.remember(actions, abierta) {
        { ev: KeyEvent ->
            when (ev.key) {
                // F5 is always consumed, including KeyUp, but refresh only runs on KeyDown.
                Key.F5 -> {
                    if (ev.type == KeyEventType.KeyDown) actions.refresh()
                    true
                }
                Key.Escape -> {
                    // With no sale open this returns false, so Escape reaches the other handlers.
                    // With one open, KeyUp is consumed too, so no stray Escape gets through after
                    // closing.
                    if (abierta) { if (ev.type == KeyEventType.KeyDown) actions.escapeDetalle() }
                    abierta
                }
                else -> false
            }
        }
    }

    // onPreviewKeyEvent runs before the children, so F5 and Escape still work while a child field
    // has focus. focusRequester goes before focusable so the request lands on this node.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(ventasKeys)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        VentasContentBody(state, actions, puedeExportar, titulo, abierta, detalle)
    }
    // Diálogo de filtro avanzado: solo se compone cuando está abierto.
    if (state.mostrarFiltroAvanzado) {
        VentaFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            onCambio = actions.updateDraft,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onCancelar = actions.cerrarFiltro,
            productoFiltroDisponible = state.productoFiltroDisponible,
            productoFiltroQuery = state.productoFiltroQuery,
            productoFiltroSugerencias = state.productoFiltroSugerencias,
            onBuscarProducto = actions.buscarProductoFiltro,
            onElegirProducto = actions.elegirProductoFiltro,
        )
    }
}
