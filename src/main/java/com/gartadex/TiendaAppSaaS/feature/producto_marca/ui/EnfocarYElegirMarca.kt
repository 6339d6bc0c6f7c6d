/*
 * Handles choosing a list row: it marks the row's index as focused, asks for input focus, then
 * either selects the brand in the viewModel or hands it straight to elegir.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

internal class EnfocarYElegirMarca(
    private val index: Int,
    private val itemsIndexed: LazyItemScope,
    private val showConfirmButtons: Boolean,
    private val viewModel: MarcaViewModel,
    private val marca: MarcaComboResponse,
    private val elegir: (MarcaComboResponse) -> Unit,
    private val focusedIndex: MutableState<Int>,
    private val foco: FocusRequester
) {
    operator fun invoke() {
        // This is set before the focus request, so the focused index still updates if requestFocus
        // throws.
        focusedIndex.value = index
        // Focus failures are ignored
        itemsIndexed.runCatching { foco.requestFocus() }
        if (showConfirmButtons) {
            viewModel.select(marca)
        } else {
            elegir(marca)
        }
    }
}
