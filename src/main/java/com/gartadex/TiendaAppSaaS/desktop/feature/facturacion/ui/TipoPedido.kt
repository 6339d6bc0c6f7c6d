package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/**
 * Tipo de documento a emitir: pedido o cotización.
 */
enum class TipoPedido {
    /**
     * Declaration order fixes each ordinal, so reordering changes what ordinal() returns.
     */
    PEDIDO,
    COTIZACION,
}
