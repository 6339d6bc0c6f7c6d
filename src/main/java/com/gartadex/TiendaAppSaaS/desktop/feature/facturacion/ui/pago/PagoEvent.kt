/*
 * One-shot payment results: a sale confirmed, or an order registered.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

sealed interface PagoEvent {
    data object VentaConfirmada : PagoEvent
    data object PedidoRegistrado : PagoEvent
}
