/*
 * Immutable order model for the billing UI; each instance gets a fresh random UUID as its id
 * unless one is passed, and starts with no items.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import java.util.UUID

@Immutable
data class PedidoUiModel(
    val id: String = UUID.randomUUID().toString(),
    val tipo: TipoPedido = TipoPedido.PEDIDO,
    val nombre: String,
    val items: List<ItemPedidoUiModel> = emptyList(),
    val clienteNombre: String = "Cliente general"
)
