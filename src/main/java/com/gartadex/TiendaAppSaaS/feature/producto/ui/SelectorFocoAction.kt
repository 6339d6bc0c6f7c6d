package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Clic sobre una opción del selector: la resalta, la marca y devuelve el foco al selector.
 */
private class SelectorFocoAction(
    private val index: Int,
    private val opcion: OpcionSelector,
    private val itemScope: LazyItemScope,
    private val resaltada: MutableState<Int>,
    private val marcadaId: MutableState<Long>,
    private val foco: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Highlight and mark are set before asking for focus, so they stay even if the focus
        // request fails.
        resaltada.value = index
        marcadaId.value = opcion.id
        // Un fallo al pedir el foco se ignora.
        runCatching { foco.requestFocus() }
    }
}
