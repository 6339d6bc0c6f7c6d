/*
 * Renders one product card of the sales grid, turning the grid position into an index counted
 * after the combos so that selection, rejection feedback and clicks share that numbering.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Tarjeta de un producto en la grilla de [CatalogoVentaGrid]; los índices van después de los combos. */
internal class CatalogoVentaGridItem(
    private val items: List<ProductoUiModel>,
    private val combos: List<ProductoUiModel>,
    private val cantidades: Map<String, Double>,
    private val seleccion: Int?,
    private val rechazo: Pair<Int, Int>?,
    private val onProducto: (Int, ProductoUiModel) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val producto = items[index]
        // With 3 combos, grid index 2 becomes 5, the value compared with seleccion and rechazo.
        val i = combos.size + index
        val cantidadEnCarrito = cantidades[producto.id] ?: 0.0
        val estaSeleccionado = seleccion != null && i == seleccion
        // Only the card whose index matches the rejected one shows its streak; every other card
        // gets 0.
        val feedbackStreak = rechazo?.let { (idx, streak) -> if (idx == i) streak else 0 } ?: 0
        // Keeps the lambda across recompositions until the callback, index or product changes.
        val onClickItem = remember(onProducto, i, producto) {
            { onProducto(i, producto) }
        }
        ProductCard(
            producto = producto,
            cantidadEnCarrito = cantidadEnCarrito,
            estaSeleccionado = estaSeleccionado,
            feedbackStreak = feedbackStreak,
            onClick = onClickItem,
        )
    }
}
