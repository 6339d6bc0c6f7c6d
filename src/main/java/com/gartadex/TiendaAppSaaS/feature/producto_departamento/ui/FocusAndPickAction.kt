/*
 * Handles a tap on one list row: it records the row as focused, tries to move input focus to it,
 * then either selects the department in the view model or hands it to a pick callback.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class FocusAndPickAction(
    val index: Int,
    val thisItemsIndexed: LazyItemScope,
    val showConfirmButtons: Boolean,
    val viewModel: DepartamentoViewModel,
    val dep: DepartamentoSimpleResponse,
    val elegir: (DepartamentoSimpleResponse) -> Unit,
    val focusedIndex: MutableState<Int>,
    val foco: FocusRequester
) : Function0<Unit> {
    override fun invoke() {
        // The index is stored before focus is requested, so it is updated even when the focus
        // request fails.
        focusedIndex.value = index
        thisItemsIndexed.run {
            // Any exception thrown by requestFocus is swallowed, so a failed focus request never
            // stops the selection below.
            runCatching {
                foco.requestFocus()
            }
        }
        // With confirm buttons shown, the choice is only staged in the view model; otherwise
        // elegir receives it at once.
        if (showConfirmButtons) viewModel.select(dep)
        else elegir(dep)
    }
}
