/*
 * Renders one client-suggestion row of a lazy list: the row at index is highlighted when index
 * equals marcadaState's value, and its click selects that client through acciones.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SugerenciaFila

class ItemsIndexedItemContent(
    private val items: List<ClienteSugerenciaUiModel>,
    private val acciones: VentaBorradorAcciones,
    private val marcadaState: MutableState<Int>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val s = items[index]

        val model = s;
        val marcada = index == marcadaState.value
        // Keyed on acciones and the suggestion, so the click lambda is rebuilt only when either
        // changes.
        val function = remember(acciones, s) {
            { acciones.onSeleccionarCliente(s) }
        };
        SugerenciaFila(model, marcada, function)

    }

}
