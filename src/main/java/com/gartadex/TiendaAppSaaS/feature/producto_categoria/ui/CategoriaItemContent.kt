/*
 * Renders one row of a lazy category list by wrapping CategoriaListItem and wiring its callbacks.
 * The selection highlight and the disabled state come from the shared uiState, and the focus
 * highlight comes from the shared focusedIndex. Selecting a row updates focusedIndex and then
 * requests focus on foco, ignoring any exception. The edit, assign-properties and delete actions
 * each pass through conPermiso with MODULO_PRODUCTOS. Delete only stores the category in
 * aEliminar.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/**
 * Renderiza cada elemento de la lista de categorías.
 *
 * Con showConfirmButtons=true la selección no llama a [elegir]; solo
 * con showConfirmButtons=false se llama a [elegir] tras seleccionar.
 */
private class CategoriaItemContent(
    private val items: List<CategoriaProductoResponse>,
    private val editable: Boolean,
    private val focusedIndex: MutableState<Int>,
    private val showConfirmButtons: Boolean,
    private val viewModel: CategoriaViewModel,
    private val elegir: (CategoriaProductoResponse) -> Unit,
    private val onRequestEditar: (CategoriaProductoResponse) -> Unit,
    private val onRequestAsignarPropiedades: (CategoriaProductoResponse) -> Unit,
    private val uiState: State<CategoriaUiState>,
    private val foco: FocusRequester,
    private val conPermiso: (PermisoNegocio, () -> Unit) -> Unit,
    private val aEliminar: MutableState<CategoriaProductoResponse?>,
) {
    /**
     * The operator lets an instance be called as (scope, index), the shape of a lazy item lambda.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list's item count must equal items.size.
        val cat = items[index]
        // Selection is matched by id, so a different object with the same id still shows as
        // selected. Rows are disabled while isSubmitting is true.
        CategoriaListItem(
            cat = cat,
            isSelected = uiState.value.selected?.id == cat.id,
            isFocused = index == focusedIndex.value,
            editable = editable,
            enabled = !uiState.value.isSubmitting,
            onSelect = {
                if (showConfirmButtons) {
                    viewModel.selectCategoria(cat)
                } else {
                    viewModel.selectCategoria(cat)
                    // Runs after selectCategoria, so the view model already holds cat when elegir
                    // is called.
                    elegir(cat)
                }
                focusedIndex.value = index
                try { foco.requestFocus() } catch (_: Exception) {}
            },
            onEditar = {
                conPermiso(PermisoNegocio.MODULO_PRODUCTOS) { onRequestEditar(cat) }
            },
            onAsignarPropiedades = {
                conPermiso(PermisoNegocio.MODULO_PRODUCTOS) { onRequestAsignarPropiedades(cat) }
            },
            onEliminar = {
                conPermiso(PermisoNegocio.MODULO_PRODUCTOS) { aEliminar.value = cat }
            },
        )
    }
}
