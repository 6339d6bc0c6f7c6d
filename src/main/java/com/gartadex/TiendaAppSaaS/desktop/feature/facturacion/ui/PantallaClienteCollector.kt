/*
 * Publishes the cart to the customer display through PantallaClienteEmisor, reading a triple of
 * visibility flag, active pedido and cobrando flag.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import kotlinx.coroutines.flow.FlowCollector

private class PantallaClienteCollector(
    private val emisor: PantallaClienteEmisor
) : FlowCollector<Triple<Boolean, PedidoUiModel?, Boolean>> {
    override suspend fun emit(value: Triple<Boolean, PedidoUiModel?, Boolean>) {
        val (visible, pedido, cobrando) = value
        // A false visible flag drops the emission entirely, while a visible triple is published
        // even when pedido is null.
        if (visible) emisor.publicarCarrito(pedido, cobrando)
    }
}
