/*
 * Joins a visibility flag with a pedido and cobrando pair into one triple, keeping that order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

private suspend fun combinarVisibilidadPedido(
    visible: Boolean,
    pair: Pair<PedidoUiModel?, Boolean>
): Triple<Boolean, PedidoUiModel?, Boolean> {
    val (pedido, cobrando) = pair
    return Triple(visible, pedido, cobrando)
}
