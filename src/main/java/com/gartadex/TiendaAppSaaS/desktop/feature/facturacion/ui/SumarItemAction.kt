/*
 * Binds a line's id to onSumar as a no-argument row action.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class SumarItemAction(private val onSumar: (String) -> Unit, private val item: ItemPedidoUiModel): () -> Unit {
    override fun invoke() { onSumar(item.lineaId) }
}
