/*
 * Lists expense states, each with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.model

enum class EstadoGasto(val label: String) {
    REGISTRADO("Registrado"),
    ANULADO("Anulado");

    companion object {
        /**
         * Matches exact constant names; any unknown or differently cased value yields REGISTRADO.
         */
        fun from(value: String): EstadoGasto =
            entries.firstOrNull { it.name == value } ?: REGISTRADO
    }
}
