package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

/**
 * Origen de la venta que llega a la pantalla de pago.
 *
 * - [DesdeCaja]: la venta se vincula a la apertura de caja [DesdeCaja.aperturaId].
 * - [DesdePedidos]: la venta parte de un pedido del módulo Pedidos.
 * - [DesdeBorrador]: venta retomada desde un borrador.
 */
sealed class PagoOrigen {
    /**
     * Only the cash-register origin carries data, the opening id. The other two origins are
     * singletons with no fields.
     */
    data class DesdeCaja(val aperturaId: Long) : PagoOrigen()
    data object DesdePedidos : PagoOrigen()
    data object DesdeBorrador : PagoOrigen()
}
