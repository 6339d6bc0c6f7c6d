/*
 * Draws one loans table row per index as a PrestamoRowItem. A row is marked selected when its id
 * equals a non-null selectedId. It is marked focused when its index equals the shared focoDelegate
 * value. Its click handler is remembered against its keys, so recomposition reuses it until one of
 * them changes.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse

private class PrestamosTablaItemContent(
    private val items: List<PrestamoResumenResponse>,
    private val col: ColumnasPrestamo,
    private val selectedId: Long?,
    private val focoDelegate: MutableState<Int>,
    private val onItemClick: (PrestamoResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        PrestamoRowItem(
            item = item,
            col = col,
            isSelected = selectedId != null && item.id == selectedId,
            isFocused = index == focoDelegate.value,
            onClick = remember(focoDelegate, index, scope, onItemClick, item) {
                {
                    // Updates the shared focus index first, so the clicked row shows as focused.
                    focoDelegate.value = index
                    // runCatching swallows a failing focus request, so onItemClick still runs.
                    scope.runCatching { focoTabla.requestFocus() }
                    onItemClick(item)
                }
            },
        )
    }
}
