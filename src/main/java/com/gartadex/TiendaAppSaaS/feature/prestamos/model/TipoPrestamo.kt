/*
 * Loan direction, each value carrying the text shown for it.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

enum class TipoPrestamo(val label: String) {
    COBRAR("Me deben"),
    PAGAR("Yo debo"),
    ;

    companion object {
        /**
         * Matches the exact constant name. A null or unknown value falls back to COBRAR.
         */
        fun from(value: String?): TipoPrestamo = entries.firstOrNull { it.name == value } ?: COBRAR
    }
}
