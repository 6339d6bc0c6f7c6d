/*
 * Lists payment methods for an expense, each paired with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.model

/**
 * Método de pago de un gasto.
 */
enum class MetodoPagoGasto(val label: String) {
    EFECTIVO("Efectivo"),
    TRANSFERENCIA("Transferencia"),
    CHEQUE("Cheque"),
    DEPOSITO("Depósito"),
    TARJETA("Tarjeta"),
    OTRO("Otro");

    companion object {
        /**
         * Matching is exact and case-sensitive on the constant name, so "efectivo" or any unknown
         * value falls back to EFECTIVO.
         */
        fun from(value: String): MetodoPagoGasto =
            entries.firstOrNull { it.name == value }
                ?: EFECTIVO
    }
}
