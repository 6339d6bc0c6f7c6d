/*
 * Lists where a movement can come from, each origin with a Spanish display label.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain

enum class OrigenMovimiento(val etiqueta: String) {
    SALDO_INICIAL("Saldo inicial"),
    VENTA("Venta"),
    COMPRA("Compra"),
    GASTO("Gasto"),
    COBRO_CLIENTE("Cobro a cliente"),
    PAGO_PROVEEDOR("Pago a proveedor"),
    TRANSFERENCIA("Transferencia"),
    AJUSTE_MANUAL("Ajuste manual"),
    APERTURA_CAJA("Apertura de caja"),
    CIERRE_CAJA("Cierre de caja");

    companion object {
        /**
         * Matches on the exact constant name, case-sensitive, and returns null for null or unknown
         * text.
         */
        fun from(raw: String?): OrigenMovimiento? = entries.find { it.name == raw }
    }
}
