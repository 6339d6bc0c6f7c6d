/*
 * Draws each indexed combo row as a ComboRowItem, working out its selected and focused flags and a
 * remembered click handler.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse

private class ItemsIndexedItem(
    private val items: List<ComboListadoResponse>,
    private val col: ColumnasCombo,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (ComboListadoResponse) -> Unit,
    private val focoTabla: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A row is selected only when an id is given and it matches the row's id, so a null
        // selectedId selects no row.
        val internalSelected = selectedId != null && item.id == selectedId
        val isFocused = index == foco.value
        // The handler is rebuilt only when one of these keys changes; focoTabla is not a key, so a
        // new requester on its own keeps the old handler.
        val onClick = remember(foco, index, scope, onItemClick, item) {
            ItemFocusClick(index, scope, onItemClick, item, foco, focoTabla)
        }
        ComboRowItem(
            item = item,
            col = col,
            isSelected = internalSelected,
            isFocused = isFocused,
            onClick = onClick
        )
    }
}
