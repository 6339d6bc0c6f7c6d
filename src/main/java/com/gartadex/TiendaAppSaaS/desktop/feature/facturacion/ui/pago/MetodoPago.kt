/*
 * Defines five payment methods, each with label and description text, plus the derived
 * esMixtoElegible flag.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

enum class MetodoPago(val label: String, val descripcion: String) {
    CONTADO("Contado", "Pago en efectivo"),
    ABONADO("Abonado", "Pago parcial hoy"),
    CREDITO("Crédito", "Fecha vencimiento"),
    TARJETA("Tarjeta", "Crédito / Débito"),
    TRANSFERENCIA("Transferencia", "Depósito bancario");
    /**
     * True only for CONTADO, TARJETA and TRANSFERENCIA.
     */
    val esMixtoElegible: Boolean get() = this == CONTADO || this == TARJETA || this == TRANSFERENCIA
}
