/*
 * Draws one supplier row in a lazy list from its index. It passes ProveedorFila the item, marks it
 * selected when its id equals a non-null seleccionadoId, and marks it focused when the index
 * matches the shared foco state.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

private class ProveedorItemContent(
    private val items: List<ProveedorSelectorResponse>,
    private val seleccionadoId: Long?,
    private val onSelect: (ProveedorSelectorResponse) -> Unit,
    private val foco: MutableState<Int>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val proveedor = items[index]
        // Keyed on onSelect and proveedor, so the click lambda is reused across recompositions and
        // rebuilt only when either one changes.
        val onClick = remember(onSelect, proveedor) { { onSelect(proveedor) } }
        ProveedorFila(
            proveedor = proveedor,
            seleccionado = seleccionadoId != null && proveedor.id == seleccionadoId,
            enFoco = index == foco.value,
            onClick = onClick
        )
    }
}
