/*
 * Adds one row per brand to a lazy list, marking the row whose id matches the UI state's selected
 * brand and disabling rows while a submission is in progress. Tapping a row either only updates
 * the selection when confirm buttons are shown, or also moves focus and hands the brand to the
 * caller. Edit, confirm and delete each run only through conPermiso under their own permission
 * key.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

private fun LazyListScope.MarcaSelectorItemContent(
    items: List<MarcaComboResponse>,
    editable: Boolean,
    focusedIndex: MutableState<Int>,
    showConfirmButtons: Boolean,
    viewModel: MarcaViewModel,
    elegir: (MarcaComboResponse) -> Unit,
    onRequestEditar: (MarcaComboResponse) -> Unit,
    uiState: State<MarcaUiState>,
    foco: FocusRequester,
    conPermiso: (String, () -> Unit) -> Unit,
    confirmar: MutableState<MarcaComboResponse?>
) {
    itemsIndexed(items) { index, marca ->
        val esSeleccionada = uiState.value.selected?.let { it.id == marca.id } ?: false

        MarcaListItem(
            marca = marca,
            esSeleccionada = esSeleccionada,
            isFocused = index == focusedIndex.value,
            editable = editable,
            habilitado = !uiState.value.isSubmitting,
            onSeleccionar = {
                val tryToConfirm = showConfirmButtons
                when {
                    // With confirm buttons visible, tapping just marks the selection; elegir is
                    // not called on this path.
                    tryToConfirm -> viewModel.setSelected(marca)
                    else -> {
                        // Records this row as focused, so isFocused becomes true for it on the
                        // next composition.
                        focusedIndex.value = index
                        @Suppress("RestrictedApi")
                        foco.requestFocus()
                        viewModel.setSelected(marca)
                        elegir(marca)
                    }
                }
            },
            onEditar = {
                conPermiso("marca.update") {
                    viewModel.cargarMarca(marca.id)
                    onRequestEditar(marca)
                }
            },
            onConfirmar = {
                conPermiso("marca.confirm") {
                    viewModel.confirmarMarca(marca.id)
                }
            },
            onEliminar = {
                conPermiso("marca.delete") {
                    // Nothing is deleted here; the brand is stored in confirmar for the caller to
                    // act on.
                    confirmar.value = marca
                }
            }
        )
    }
}
