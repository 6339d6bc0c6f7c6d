/*
 * Binds a line's id to onEliminarItem as a no-argument action for the row.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class EliminarItemAction(private val onEliminarItem: (String) -> Unit, private val item: ItemPedidoUiModel): () -> Unit {
    override fun invoke() { onEliminarItem(item.lineaId) }
}
