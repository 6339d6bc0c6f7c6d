package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.inicialesProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.coroutines.launch

@Composable
private fun ProductoGridCard(
    item: ProductoListadoUiResponse,
    selected: Boolean,
    focused: Boolean,
    mostrarCostos: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val shape = AppTheme.shapes.large
    // Selection wins over focus when both apply.
    val borde = when {
        selected -> Modifier.border(2.dp, cs.primary, shape)
        focused -> Modifier.border(2.dp, cs.primary.copy(alpha = 0.5f), shape)
        else -> Modifier
    }

    AppElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.productoGridCardHeight)
            .then(borde),
        onClick = onClick,
        shape = shape
    ) {
        productoGridCardContent(cs = cs, item = item, ty = ty, mostrarCostos = mostrarCostos, scope = this)
    }
}

private fun productosTablaFocoValue(foco: MutableState<Int>) = foco.value

private fun setProductosTablaFoco(foco: MutableState<Int>, value: Int) {
    foco.value = value
}

private fun productosTablaMover(
    items: List<ProductoListadoUiResponse>,
    scope: kotlinx.coroutines.CoroutineScope,
    foco: MutableState<Int>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    destino: Int
) {
    if (items.isEmpty()) return
    // coerceIn(0, -1) throws on an empty list, so the early return must stay ahead of the clamp.
    // For example, destino 12 with 10 items focuses index 9, and -1 focuses 0.
    setProductosTablaFoco(foco, destino.coerceIn(0, items.lastIndex))
    // Scrolling suspends, so it runs in a coroutine and reads the focus index after it has been
    // clamped.
    scope.launch { listState.mostrarItem(productosTablaFocoValue(foco)) }
}

private fun productosGaleriaFocoValue(foco: MutableState<Int>) = foco.value

private fun setProductosGaleriaFoco(foco: MutableState<Int>, value: Int) {
    foco.value = value
}

// Number of items in the first visible row of the grid, at least 1.
private fun productosGaleriaColumnas(gridState: androidx.compose.foundation.lazy.grid.LazyGridState): Int {
    val visibles = gridState.layoutInfo.visibleItemsInfo
    // Before the first layout no items are visible, so one column is assumed.
    val primeraFila = visibles.firstOrNull()?.row ?: return 1
    // Only the first visible row is counted, so it must be full. For example, 4 items in row 0
    // give 4 columns.
    return visibles.count { it.row == primeraFila }.coerceAtLeast(1)
}

private fun productosGaleriaMover(
    items: List<ProductoListadoUiResponse>,
    scope: kotlinx.coroutines.CoroutineScope,
    foco: MutableState<Int>,
    gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    destino: Int
) {
    // This guards the clamp below the same way as in the table.
    if (items.isEmpty()) return
    setProductosGaleriaFoco(foco, destino.coerceIn(0, items.lastIndex))
    scope.launch { gridState.mostrarItem(productosGaleriaFocoValue(foco)) }
}

@Composable
private fun productoMiniaturaLabel(nombre: String, selected: Boolean, cs: androidx.compose.material3.ColorScheme) {
    AppText(
        text = nombre.inicialesProducto(),
        style = AppTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = if (selected) cs.onPrimary else cs.onSecondaryContainer,
        maxLines = 1
    )
}

private fun productoRowItemFocusProperties(focusProperties: androidx.compose.ui.focus.FocusProperties) {
    // Rows never take focus themselves, so keyboard focus stays on the table.
    focusProperties.canFocus = false
}

private fun androidx.compose.foundation.lazy.LazyListScope.productosTablaItems(
    items: List<ProductoListadoUiResponse>,
    col: ColumnasProducto,
    selectedId: Long?,
    mostrarCostos: Boolean,
    anchoCosto: androidx.compose.ui.unit.Dp,
    foco: MutableState<Int>,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    focoTabla: FocusRequester
) {
    // Keys must be unique, and duplicate ids make the lazy list throw. Focus is tracked by index,
    // not id, so reordering items moves the highlight. A click sets focus, refocuses the table,
    // then notifies the caller.
    itemsIndexed(items, key = { _, p -> p.id }) { index, item ->
        ProductoRowItem(
            item = item,
            col = col,
            selected = selectedId == item.id,
            focused = productosTablaFocoValue(foco) == index,
            mostrarCostos = mostrarCostos,
            anchoCosto = anchoCosto,
            onClick = {
                setProductosTablaFoco(foco, index)
                focoTabla.requestFocus()
                onItemClick(item)
            }
        )
    }
}
