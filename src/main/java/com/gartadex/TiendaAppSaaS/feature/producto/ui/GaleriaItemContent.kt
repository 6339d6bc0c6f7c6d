/*
 * Renders one cell of the product gallery grid. For the index the grid passes in, it looks up the
 * product and decides whether the card is selected and whether it has focus. It then hands a
 * remembered ProductoGaleriaClick to ProductoGridCard, and that click writes its index back into
 * the shared foco state.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/**
 * Contenido ([GaleriaItemContent]) de cada celda de la galería de productos.
 * Marca la tarjeta como seleccionada o enfocada y recuerda su acción de clic.
 */
class GaleriaItemContent(
    private val items: List<ProductoListadoUiResponse>,
    private val selectedId: Long?,
    private val mostrarCostos: Boolean,
    private val foco: MutableState<Int>,
    private val onItemClick: (ProductoListadoUiResponse) -> Unit,
    private val focoGrilla: FocusRequester
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
            // Throws if the grid asks for an index outside items.
            val item = items[index]
            val id = item.id
            // With no selectedId, no card is marked selected.
            val selected = selectedId != null && id == selectedId
            // Reading foco.value here makes the cell recompose when a click moves focus; clicking
            // index 3 sets foco to 3, so only that card shows enfocado.
            val enfocado = (index == foco.value)
            // Keyed on index and item, so a cell that shows another product gets a new click bound
            // to that product.
            val onClick = remember(foco, index, scope, onItemClick, item) {
                ProductoGaleriaClick(index, scope, onItemClick, item, foco, focoGrilla)
            }
            ProductoGridCard(
                producto = item,
                seleccionado = selected,
                enfocado = enfocado,
                mostrarCostos = mostrarCostos,
                onClick = onClick
            )
        }
}
