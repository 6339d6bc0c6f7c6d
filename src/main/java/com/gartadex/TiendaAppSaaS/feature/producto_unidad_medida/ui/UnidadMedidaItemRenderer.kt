/*
 * Renders one row of a lazy list of unit-of-measure combo items. The renderer is built once with
 * the list, the shared focus index, the UI state and the callbacks. Each invoke call reads the
 * item at the given index, works out its selected and focused flags, builds remembered action
 * handlers and passes everything to UnidadMedidaListItem.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

class UnidadMedidaItemRenderer(
    private val items: List<UnidadMedidaComboResponse>,
    private val editable: Boolean,
    private val focusedIndex: MutableState<Int>,
    private val showConfirmButtons: Boolean,
    private val viewModel: UnidadMedidaViewModel,
    private val elegir: (UnidadMedidaComboResponse) -> Unit,
    private val onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    private val uiState: State<UnidadMedidaUiState>,
    private val foco: FocusRequester,
    private val conPermiso: (String, () -> Unit) -> Unit,
    private val confirmar: MutableState<UnidadMedidaComboResponse?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        val u: UnidadMedidaComboResponse = items[index]
        val selected = uiState.value.selected
        // Selection is matched by id rather than by object equality, so a reloaded copy of the
        // same unit still shows as selected.
        val isSelected = selected?.id == u.id

        // All rows share one focusedIndex state, so only the row at that position is focused; for
        // example, a value of 2 marks the third row.
        val isFocused = index == focusedIndex.value

        // The handler is keyed on the item, the index and the shared objects, so a recycled row
        // showing a different unit gets a fresh handler instead of one that captured the old unit.
        val onSeleccionar = remember(
            focusedIndex,
            index,
            scope,
            showConfirmButtons,
            viewModel,
            u,
            elegir
        ) {
            seleccionarItem(
                index, scope, showConfirmButtons, viewModel, u, elegir, focusedIndex, foco
            )
        }

        val onEditar = remember(viewModel, onRequestEditar, u) {
            editarItem(conPermiso, viewModel, onRequestEditar, u)
        }

        val onConfirmar = remember(viewModel, u) {
            confirmarItem(conPermiso, viewModel, u, confirmar)
        }

        val onConfirmarSecundario = remember(viewModel, u) {
            confirmarItemSecundario(conPermiso, viewModel, u, confirmar)
        }

        // While a submit is running, isSubmitting turns the confirm actions off, and the edit
        // control appears only when the renderer was built as editable.
        UnidadMedidaListItem(
            unidad = u,
            isSelected = isSelected,
            isFocused = isFocused,
            showEdit = editable,
            canConfirmAction = !uiState.value.isSubmitting,
            onSeleccionar = onSeleccionar,
            onEditar = onEditar,
            onConfirmar = onConfirmar,
            onConfirmarSecundario = onConfirmarSecundario
        )
    }
}
