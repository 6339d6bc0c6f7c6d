/*
 * Builds one row of a lazy department list. invoke reads the row's department, works out its
 * selected and focused flags from the shared UI state and focus index, and wraps each user action
 * in a remembered lambda before passing them all to DepartamentoListItem. The edit,
 * property-assignment and delete-confirmation actions pass their work to conPermiso with a
 * permission key instead of running it directly. When that work runs, it first selects the
 * department in the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

/**
 * Renderiza un ítem del catálogo de departamentos.
 * Recibe estado de UI junto con callbacks de selección,
 * edición, asignación de propiedades y confirmación.
 */
class DepartamentoItemContent(
    private val items: List<DepartamentoSimpleResponse>,
    private val editable: Boolean,
    private val focusedIndex: MutableState<Int>,
    private val showConfirmButtons: Boolean,
    private val viewModel: DepartamentoViewModel,
    private val elegir: (DepartamentoSimpleResponse) -> Unit,
    private val onRequestEditar: (DepartamentoSimpleResponse) -> Unit,
    private val onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    private val uiState: State<DepartamentoUiState>,
    private val foco: FocusRequester,
    private val conPermiso: (String, () -> Unit) -> Unit,
    private val confirmar: MutableState<DepartamentoSimpleResponse?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or the lookup throws.
        val dep = items[index]
        // Selection is matched by id, so an equal-id instance counts as selected; with no
        // selection this is false.
        val seleccionado = uiState.value.selected?.id == dep.id
        val enFoco = index == focusedIndex.value

        // The lambda is rebuilt only when one of these keys changes, so it keeps the current index
        // and department.
        val onElegir: () -> Unit = remember(
            focusedIndex,
            index,
            scope,
            showConfirmButtons,
            viewModel,
            dep,
            elegir
        ) {
            {
                focusedIndex.value = index
                foco.requestFocus()
                // With confirm buttons shown, a tap only selects in the view model; otherwise the
                // elegir callback gets the department directly.
                if (showConfirmButtons) viewModel.select(dep) else elegir(dep)
            }
        }

        val onEditar: () -> Unit = remember(
            viewModel,
            onRequestEditar,
            dep
        ) {
            {
                conPermiso("departamento.editar") {
                    viewModel.select(dep)
                    onRequestEditar(dep)
                }
            }
        }

        val onAsignar: () -> Unit = remember(
            viewModel,
            onRequestAsignarPropiedades,
            dep
        ) {
            {
                conPermiso("departamento.propiedades") {
                    viewModel.select(dep)
                    onRequestAsignarPropiedades(dep)
                }
            }
        }

        val onConfirmar: () -> Unit = remember(
            viewModel,
            dep
        ) {
            {
                conPermiso("departamento.eliminar") {
                    viewModel.select(dep)
                    // The department stored in confirmar is the one awaiting delete confirmation.
                    confirmar.value = dep
                }
            }
        }

        val onCancelarConfirmar: () -> Unit = remember(
            viewModel,
            dep
        ) {
            {
                conPermiso("departamento.eliminar") {
                    viewModel.select(dep)
                    // Cancelling clears the pending confirmation and uses the same delete
                    // permission key.
                    confirmar.value = null
                }
            }
        }

        // Rows are disabled while uiState reports a submission in progress.
        DepartamentoListItem(
            departamento = dep,
            selected = seleccionado,
            focused = enFoco,
            editable =editable,
            enabled = !uiState.value.isSubmitting,
            onElegir = onElegir,
            onEditar = onEditar,
            onAsignar = onAsignar,
            onConfirmar = onConfirmar,
            onCancelarConfirmar = onCancelarConfirmar
        )
    }
}
