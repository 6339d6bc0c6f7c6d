package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse

/**
 * Renders one row of the inventory lazy list by index. It looks up the item and its thumbnail URL,
 * and works out the selection and keyboard-focus flags. It hands these and a remembered click
 * handler to InventarioRowItem. Focus lives in the shared foco index, which that handler writes
 * and every row compares against its own index.
 */
private class InventarioItemContent(
    private val items: List<StockBodegaResumenResponse>,
    private val col: ColumnasInventario,
    private val thumbs: Map<Long, String>,
    private val selectedProductoId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (StockBodegaResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val col = col
        // Null when the product has no thumbnail entry.
        val thumb = thumbs[item.productoId]
        // With no selected id, no row counts as selected.
        val isSelected = selectedProductoId != null && item.productoId == selectedProductoId
        val isFocusedRow = index == foco.value
        // The handler is rebuilt only when one of these keys changes; focoTabla is not among them.
        val onClick = remember(foco, index, scope, onItemClick, item) {
            FilaClickHandler(index, scope, onItemClick, item, foco, focoTabla)
        }
        InventarioRowItem(
            item = item,
            col = col,
            thumbnailPresignedUrl = thumb,
            isSelected = isSelected,
            isFocusedForKeyboard = isFocusedRow,
            onClick = onClick,
        )
    }
}
