/*
 * Renders one row of the local sales table for a lazy list: it looks up the sale by index, works
 * out whether the row is focused or locked, and passes memoized callbacks to FilaLocal. Selection
 * is stored by uuidSync in the shared focoUuid, while foco gives the focused index.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/** Contenido de cada fila de la tabla de ventas locales. */
class VentasLocalesItemContent(
    private val items: List<VentaLocalUi>,
    private val foco: Int,
    private val state: VentasLocalesUiState,
    private val acciones: VentasLocalesAcciones,
    private val focoUuid: MutableState<String?>,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val venta = items[index]
        val enFoco = index == foco
        // Every row is locked while an edit or a deletion is in progress.
        val bloqueada = state.editando || state.eliminando
        // Keyed on acciones and venta, so the lambda is rebuilt only when one of them changes.
        val onEditar: () -> Unit = remember(acciones, venta) { { acciones.onEditar(venta) } }
        val onPedirEliminar: () -> Unit = remember(acciones, venta) { { acciones.onPedirEliminar(venta) } }
        val onFocus: () -> Unit = remember(venta, scope) {
            {
                // Marca la venta como enfocada y devuelve el foco a la tabla.
                focoUuid.value = venta.uuidSync
                // runCatching stops an exception from requestFocus from escaping the callback.
                scope.runCatching { focoTabla.requestFocus() }
            }
        }
        FilaLocal(
            venta,
            enFoco,
            bloqueada,
            onEditar,
            onPedirEliminar,
            onFocus,
        )
    }
}
