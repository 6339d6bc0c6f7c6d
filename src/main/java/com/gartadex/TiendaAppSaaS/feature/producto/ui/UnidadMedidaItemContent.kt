/*
 * Renders one row of the unit-of-measure list as the composable item lambda that a lazy list calls
 * by index. Rows share the highlighted index and, in confirm mode, the marked id through
 * MutableState; a tap writes both and highlights the row. Without confirm buttons, a tap passes
 * the unit straight to onElegir.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

/** Contenido de cada fila de la lista de unidades. */
internal class UnidadMedidaItemContent(
    private val items: List<UnidadMedidaComboResponse>,
    private val showConfirmButtons: Boolean,
    private val seleccionadaId: Long?,
    private val resaltada: MutableState<Int>,
    private val onElegir: (UnidadMedidaComboResponse) -> Unit,
    private val marcadaId: MutableState<Long?>,
    private val foco: FocusRequester,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val u = items[index]
        // In confirm mode, selection follows the locally marked id rather than seleccionadaId; for
        // example, marcadaId 5 and u.id 5 gives true.
        UnidadFila(
            unidad = u,
            isFocused = index == resaltada.value,
            isSelected = (if (showConfirmButtons) marcadaId.value else seleccionadaId) == u.id,
            onSelect = remember(resaltada, index, scope, showConfirmButtons, u, onElegir) {
                {
                    resaltada.value = index
                    // Any exception from requestFocus is swallowed, so the selection below still
                    // runs.
                    runCatching { foco.requestFocus() }
                    // Con confirmación solo se marca; sin ella se elige directamente
                    if (showConfirmButtons) {
                        marcadaId.value = u.id
                    } else {
                        onElegir(u)
                    }
                }
            },
        )
    }
}
