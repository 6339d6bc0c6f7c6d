/*
 * Loan payment states with labels; from needs an exact constant name, else returns PENDIENTE.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

enum class EstadoPagoPrestamo(val label: String) {
    PENDIENTE("Pendiente"), PARCIAL("Parcial"), PAGADO("Pagado"), INCOBRABLE("Incobrable");

    companion object {
        fun from(value: String?): EstadoPagoPrestamo = entries.firstOrNull { it.name == value } ?: PENDIENTE
    }
}
