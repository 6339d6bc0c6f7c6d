/*
 * Renders one combo card per grid index, with its selection flag, its rejected stock and a
 * remembered click action.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope

class ItemsIndexedContent(
    private val items: List<Any?>,
    private val seleccion: Int?,
    private val rechazo: Pair<Int, Int>?,
    private val onCombo: (Int, ComboUiModel) -> Unit,
) : Function2<LazyGridItemScope, Int, Unit> {
    @androidx.compose.runtime.Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Throws if the item at index is not a ComboUiModel.
        val combo = items[index] as ComboUiModel
        val seleccionado = seleccion != null && index == seleccion
        // With rechazo = (3, 5), index 3 shows stock 5; every other index, or a null rechazo,
        // shows 0.
        val stock = rechazo?.takeIf { it.first == index }?.second ?: 0
        val onClick = androidx.compose.runtime.remember(onCombo, index, combo) {
            ComboClickAction(
                onCombo,
                index,
                combo
            )
        }
        ComboCard(
            combo,
            seleccionado,
            stock,
            onClick,
        )
    }
}
