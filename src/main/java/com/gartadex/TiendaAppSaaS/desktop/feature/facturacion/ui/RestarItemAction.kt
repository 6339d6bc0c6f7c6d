/*
 * Binds a line's id to onRestar as a no-argument row action.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class RestarItemAction(private val onRestar: (String) -> Unit, private val item: ItemPedidoUiModel): () -> Unit {
    override fun invoke() { onRestar(item.lineaId) }
}
