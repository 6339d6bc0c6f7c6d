/*
 * Binds a line's id to the comment callback, passing the entered text along with it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class ComentarItemAction(private val onComentar: (String, String) -> Unit, private val item: ItemPedidoUiModel): (String) -> Unit {
    override fun invoke(it: String) { onComentar(item.lineaId, it) }
}
