package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse

// Marca la fila como foco activo, pide el foco para la tabla y notifica el clic.
internal class GastosTablaFocusClickAction(
    private val index: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (GastoResumenResponse) -> Unit,
    private val item: GastoResumenResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {
    /**
     * Order matters: the row becomes active before focus moves, and the click is reported last.
     */
    override fun invoke() {
        foco.value = index
        // If `requestFocus` throws, the failure is swallowed so the click is still marked and
        // reported.
        scope.runCatching { focoTabla.requestFocus() }
        onItemClick(item)
    }
}
