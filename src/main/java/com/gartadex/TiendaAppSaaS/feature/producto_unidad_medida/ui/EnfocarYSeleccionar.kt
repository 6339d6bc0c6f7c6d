/*
 * Handles activation of an item in a lazy list: it records the item's index as focused, requests
 * keyboard focus, then either selects the unit in the view model or passes it to elegir.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class EnfocarYSeleccionar(
    private val index: Int,
    private val itemsIndexed: LazyItemScope,
    private val showConfirmButtons: Boolean,
    private val viewModel: UnidadMedidaViewModel,
    private val u: UnidadMedidaComboResponse,
    private val elegir: (UnidadMedidaComboResponse) -> Unit,
    private val focusedIndex: MutableState<Int>,
    private val foco: FocusRequester
) : Function0<Unit> {
    public override fun invoke() {
        focusedIndex.value = index
        // Focus failures are ignored; selection goes ahead regardless
        itemsIndexed.runCatching {
            foco.requestFocus()
        }
        // The index and focus are already set before this line, so both branches see the item as
        // focused; showConfirmButtons decides which one gets the unit.
        if (showConfirmButtons) viewModel.select(u) else elegir.`invoke`(u)
    }
}
