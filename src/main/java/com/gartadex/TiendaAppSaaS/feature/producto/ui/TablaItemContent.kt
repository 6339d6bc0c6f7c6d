package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Contenido [TablaItemContent] de cada fila de la tabla de productos.
 * Marca la fila como seleccionada o enfocada y recuerda su acción de clic.
 *
 * @param col Columnas de la tabla.
 * @param selectedId Identificador del producto seleccionado, si hay uno.
 * @param anchoCosto Ancho de la columna de costo.
 * @param foco Estado con el índice de la fila enfocada.
 * @param focoTabla Solicitante de foco de la tabla.
 */
class TablaItemContent(
    private val items: List<ProductoListadoUiResponse>,
    private val col: ColumnasProducto,
    private val selectedId: Long?,
    private val mostrarCostos: Boolean,
    private val anchoCosto: Dp,
    private val foco: MutableState<Int>,
    private val onItemClick: (ProductoListadoUiResponse) -> Unit,
    private val focoTabla: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
            val item = items[index]
            val id = item.id
            // A null selectedId never selects a row, even when item.id would compare equal to it.
            val selected = selectedId != null && id == selectedId
            // foco is read during composition, so changing the focused index recomposes the rows
            // whose focus state changes.
            val enfocado = (index == foco.value)
            // The click is rebuilt only when one of these keys changes. focoTabla is not a key, so
            // a different requester alone does not rebuild it.
            val onClick = remember(foco, index, scope, onItemClick, item) {
                ProductoTablaClick(index, scope, onItemClick, item, foco, focoTabla)
            }
            // col, mostrarCostos and anchoCosto are passed to the row on every composition and are
            // not remember keys.
            ProductoRowItem(
                producto = item,
                col = col,
                seleccionado = selected,
                enfocado = enfocado,
                mostrarCostos = mostrarCostos,
                widthCosto = anchoCosto,
                onClick = onClick
            )
        }
}
